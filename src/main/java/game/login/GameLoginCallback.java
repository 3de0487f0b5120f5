/*
 * Relays login, logout and disconnect events from the login layer to the game through GameBridge,
 * logging each one. Success sends code 1 with the user info string from GameLoginManager, while
 * failure and cancel send code 0 with a message. The loginInitiated flag, set by GameLoginManager
 * before a flow starts, decides whether a disconnect is reported as active or passive. It also
 * holds a result consumer and a showing-login flag that the login layer sets and reads.
 */
package game.login;

import bridge.GameBridge;

import callback.GameCallback;

import core.Logger2;

import android.text.TextUtils;

import java.util.function.Consumer;

public class GameLoginCallback implements GameCallback{

    /**
     * 是否主动
     */
    private boolean loginInitiated;

    private Consumer<Boolean> resultListener;
    private boolean showingLogin;
    private boolean switchAccount;
    private int state;

    @Override
    public void onLoginSuccess() {
        // 登录成功，通知游戏
        String userInfo = GameLoginManager.getInstance().getUserInfo();
        // An empty user info after a reported success is still sent to the game as a failure.
        if(!TextUtils.isEmpty(userInfo)){
            logCallback("通知游戏登录成功:" + userInfo);
            notifyGame(1, userInfo);
        } else {
            logCallback("通知游戏登录失败:userInfo = null");
            notifyGame(0, "userInfo is null");
        }
    }

    @Override
    public void onLoginCancel() {
        logCallback("通知游戏取消登录");
        notifyGame(0, "取消登录");
    }

    @Override
    public void onLoginFail(String code, String msg) {
        logCallback("通知游戏登录失败, code:" + code + " msg:" + msg);
        notifyGame(0, msg);
    }

    @Override
    public void onDisconnect() {
        logCallback("通知游戏登录失败掉线");
        // A flow started with loginInitiated true reports an active disconnect; any other flow
        // reports a passive one.
        if(loginInitiated){ //主动
            GameBridge.onActiveDisconnect();
        }else{ // 被动
            GameBridge.onPassiveDisconnect();
        }
    }

    private void notifyGame(int resultCode, String msg){
        GameBridge.onLoginResult(resultCode, msg);
    }

    public void logCallback(String msg){
        Logger2.log("V1GameCallBack ---" + msg);
    }
    @Override
    public GameLoginCallback setLoginInitiated(boolean loginInitiated){
        this.loginInitiated = loginInitiated;
        return this;
    }
    @Override
    public boolean isLoginInitiated(){
        return loginInitiated;
    }

    @Override
    public void onOffline() {
        // Going offline is reported exactly like a disconnect.
        onDisconnect();
    }

    @Override
    public void onResult(boolean result) {
        // Results arriving with no consumer set, or after onUserCenterClosed cleared it, are
        // dropped.
        if (resultListener != null) {
            resultListener.accept(result);
        }
    }

    @Override
    public void setResultListener(Consumer<Boolean> resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * A logout has completed: the game is told that its session ended.
     */
    @Override
    public void onComplete() {
        onDisconnect();
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public boolean isNeedUi() {
        return showingLogin;
    }

    @Override
    public void setShowingLogin(boolean showingLogin) {
        this.showingLogin = showingLogin;
    }

    @Override
    public void setSwitchAccount(boolean switchAccount) {
        this.switchAccount = switchAccount;
    }

    /**
     * The login page was closed without a login.
     */
    @Override
    public void onLoginPageClosed() {
        // Cleared first so that isNeedUi reads false by the time the cancel is sent to the game.
        showingLogin = false;
        onLoginCancel();
    }

    @Override
    public void onUserCenterClosed() {
        // Dropping the consumer keeps later results from reaching a listener after the user center
        // has closed.
        resultListener = null;
        app.gamecallback.GameCallback.getInstance().serverLoginUserCenterCloseCallback();
    }
}
