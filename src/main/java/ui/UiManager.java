package ui;

import app.account.login.LoginViewProviderImpl;

import callback.GameCallback;
import callback.LoginListener;

import com.common.account.utils.LoginFormat;

import loginui.LoginView;

/**
 * Hands the login flows' screens on to the login UI.
 */
public class UiManager {

    private static final LoginView LOGIN_UI = new LoginViewProviderImpl();

    public static void showLoginUi(GameCallback callback) {
        LOGIN_UI.showLoginPage(callback);
    }

    /** The session went offline: the logged-in-elsewhere notice offers to log in again. */
    public static void handleOffline(GameCallback callback) {
        LOGIN_UI.showTokenExpired(callback);
    }

    /** Shows the user centre of the logged-in account. */
    public static void openUserCenter(GameCallback callback) {
        LOGIN_UI.openUserCenter(callback);
    }

    /** A login from the phone or e-mail page is done: the page closes. */
    public static void closeLoginPage(LoginFormat format) {
        if (format == LoginFormat.PHONE) {
            LOGIN_UI.showPhoneLoginPage();
        } else if (format == LoginFormat.EMAIL) {
            LOGIN_UI.showEmailLoginPage();
        }
    }

    /** "0" logging in, "1" success, "2" failure. */
    public static void showLoginState(String loginState, LoginListener listener) {
        LOGIN_UI.showLoginState(loginState, listener);
    }
}
