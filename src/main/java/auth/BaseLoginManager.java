package auth;

import callback.GameCallback;

import core.Logger2;

import login.LoginProcessor;

/**
 * The game-facing login modes, each handed on to LoginProcessor.
 */
public class BaseLoginManager {

    /** Logs in with the given type at once, without the login page. */
    protected void loginDirectly(String type, GameCallback callback) {
        log("直接登录 type = " + type);
        LoginProcessor.getInstance().loginWithType(type, callback);
    }

    /** Logs in with the cached token, or else shows the login page. */
    protected void autoLogin(GameCallback callback) {
        log("自动登录");
        LoginProcessor.getInstance().loginFromHome(callback);
    }

    /** Shows the login page. */
    protected void manualLogin(GameCallback callback) {
        log("手动登录");
        LoginProcessor.getInstance().showLogin(callback);
    }

    /** Shows the login page for the chosen type. */
    protected void showLoginPage(String type, GameCallback callback) {
        log("弹出登录页 type = " + type);
        LoginProcessor.getInstance().showLogin(callback);
    }

    protected void log(String msg) {
        Logger2.log("GameLoginManager ---" + msg);
    }
}
