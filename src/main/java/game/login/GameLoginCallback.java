package game.login;

import bridge.GameBridge;

import callback.GameCallback;

import core.Logger2;

import android.text.TextUtils;

public class GameLoginCallback implements GameCallback{

    /**
     * 是否主动
     */
    private boolean loginInitiated;

    @Override
    public void onLoginSuccess() {
        // 登录成功，通知游戏
        String userInfo = GameLoginManager.getInstance().getUserInfo();
        // An empty user-info string is reported to the game as a failure even though login
        // succeeded.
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
        // Only msg reaches the game; code is logged and then dropped.
        notifyGame(0, msg);
    }

    /**
     * Picks the bridge call from loginInitiated, which is false unless setLoginInitiated(true) ran
     * first.
     */
    @Override
    public void onDisconnect() {
        logCallback("通知游戏登录失败掉线");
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
}
