package loginpage;

import contract.LoginView;

/**
 * A login page of one login type (phone, e-mail), which logs in through the adapter it is given.
 */
public interface LoginPageView extends LoginView {
}
