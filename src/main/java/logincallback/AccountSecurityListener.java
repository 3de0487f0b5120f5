package logincallback;

import callback.LoginListener;

/**
 * Hears the buttons of the user centre.
 */
public interface AccountSecurityListener extends LoginListener {

    void onSwitchAccount();

    void onCancellationClick();

    void onLogoutClick();
}
