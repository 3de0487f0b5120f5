package callback;

import java.util.function.Consumer;

/**
 * What a login flow reports to: the login result for the game, and the state that the login
 * screens and LoginProcessor set while the flow runs.
 */
public interface GameCallback {

    void onLoginSuccess();

    void onLoginCancel();

    void onLoginFail(String code, String msg);

    void onDisconnect();

    GameCallback setLoginInitiated(boolean loginInitiated);

    boolean isLoginInitiated();

    /** Called when the session is found offline (kicked); the game is told it is disconnected. */
    void onOffline();

    /** The result of a logout, unregister or login request; hands it to the result listener. */
    void onResult(boolean result);

    void setResultListener(Consumer<Boolean> resultListener);

    /** A logout has completed. */
    void onComplete();

    void setState(int state);

    /** Whether the login runs behind the login screens (they are showing). */
    boolean isNeedUi();

    void setShowingLogin(boolean showingLogin);

    void setSwitchAccount(boolean switchAccount);

    void onLoginPageClosed();

    void onUserCenterClosed();
}
