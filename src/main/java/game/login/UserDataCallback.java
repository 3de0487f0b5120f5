/*
 * Receives the results of cloud user data uploads and downloads, logs each one, and passes it to
 * the game through GameBridge with code 1 for success and 0 for failure. A single lazily created
 * instance is shared by every call made by GameLoginManager.
 */
package game.login;

import bridge.GameBridge;

import callback.UserDataListener;

import core.Logger2;

/**
 * @描述: 用户云存储回调
 */
public class UserDataCallback implements UserDataListener {
    @Override
    public void onUploadSuccess(String key) {
        log("回调游戏： 上传用户数据成功 key:" + key);
        GameBridge.onUploadUserDataResult(1, key);
    }

    @Override
    public void onUploadFail(String key) {
        log("回调游戏： 上传用户数据失败 key:" + key);
        GameBridge.onUploadUserDataResult(0, key);
    }

    @Override
    public void onDownloadSuccess(String key, String value) {
        log("回调游戏： 下载用户数据成功 key:" + key);
        GameBridge.onDownloadUserDataResult(1, key, value);
    }

    @Override
    public void onDownloadFail(String key) {
        log("回调游戏： 下载用户数据失败 key:" + key);
        // A failed download sends an empty string as the value, so the game tells success apart by
        // the code alone.
        GameBridge.onDownloadUserDataResult(0, key, "");

    }

    public void log(String msg){
        Logger2.log("V1GameDocCallback ---" + msg);
    }

    private UserDataCallback(){

    }

    public static UserDataCallback getInstance(){
        return InstanceHolder.getInstance();
    }
    /**
     * The holder's class initialisation creates the instance once, on first use, without explicit
     * locking.
     */
    private static class InstanceHolder{
        private static final UserDataCallback INSTANCE = new UserDataCallback();

        public static UserDataCallback getInstance() {
            return INSTANCE;
        }
    }
}
