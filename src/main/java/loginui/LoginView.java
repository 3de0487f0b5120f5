package loginui;

import callback.GameCallback;
import callback.LoginListener;

/**
 * The login UI that UiManager hands the login flows' screens to.
 */
public interface LoginView {

    void showLoginPage(GameCallback callback);

    void showPhoneLoginPage();

    void showEmailLoginPage();

    void showMainLoading();

    void showLoading(boolean isShow);

    void openUserCenter(GameCallback callback);

    void showLoginState(String loginState, LoginListener listener);

    void showTokenExpired(GameCallback callback);

    void showBindExistAccountDialog(GameCallback callback);
}
