/*
 * Singleton that takes the game's login, cloud data and user center calls and routes them to the
 * base login flows. login picks a flow from its two arguments and gives each call a fresh
 * GameLoginCallback, marked with whether the flow counts as initiated, which later decides how
 * disconnects are reported. Cloud data calls share the single UserDataCallback, which sends
 * results back through GameBridge.
 */
package game.login;

import auth.BaseLoginManager;

import callback.GameCallback;

import android.text.TextUtils;

import com.common.account.utils.LoginFormat;
import com.common.common.UserApp;

import core.UserInfoStore;

import login.LoginAccountStore;
import login.UserDataManager;

import ui.UiManager;

public class GameLoginManager extends BaseLoginManager{



    public static GameLoginManager getInstance(){
        return InstanceHolder.getInstance();
    }
    /**
     * The holder class is initialised only on first use, and JVM class initialisation makes that
     * one-time creation thread safe.
     */
    private static class InstanceHolder{
        private static final GameLoginManager INSTANCE = new GameLoginManager();

        public static GameLoginManager getInstance() {
            return INSTANCE;
        }
    }
    public void login(int specify, String loginExtParams){
        GameCallback callback = new GameLoginCallback();
        // An ext param of "0" overrides specify and always logs in directly with the TU type.
        if(TextUtils.equals("0", loginExtParams)){
            callback.setLoginInitiated(false);
            loginDirectly(LoginFormat.TU.getLoginType(), callback);
        } else {
            if(specify == 1){// 自动
                callback.setLoginInitiated(true);
                autoLogin(callback);
            }else if(specify == 0){// 手动
                callback.setLoginInitiated(true);
                manualLogin(callback);
            }else{ // 指定
               // Example: specify 108 lands here as not initiated, and loginSpecified maps it to
               // the Google type.
               callback.setLoginInitiated(false);
                loginSpecified(specify, callback);
            }
        }
    }

    /**
     * 指定登录
     */
    private void loginSpecified(int specify, GameCallback callback) {
        log("调用指定登录 specify = " + specify);
        String type = "";
        if(specify == 107){// fb
            type = LoginFormat.FB.getLoginType();
        }else if(specify == 108){//google
            type = LoginFormat.GOOGLE.getLoginType();
        }else if(specify == 111){// play game
            type = LoginFormat.GOOGLE_GAME_SERVICE.getLoginType();
        }
        // Any specify other than 107, 108 or 111, such as 5, fails at once with an empty code.
        if(TextUtils.isEmpty(type)){
            log("不支持的登录类型");
            callback.onLoginFail("","不支持的登录类型");
        } else {
            // Login mode 1 shows the login page for the chosen type; any other mode logs in
            // without UI.
            if(LoginAccountStore.getInstance().getLoginMode() == 1) { //弹出登录页
                showLoginPage(type, callback);
            }else{// 直接登录
                loginDirectly(type, callback);
            }
        }
    }
    private GameLoginManager(){

    }
    /**
     * 游戏调用上传用户数据
     */
    public void uploadUserData(String key, String value){
        log("游戏调用： 上传用户数据 key:" + key + " value:" + value);
        // Results come back asynchronously through the shared UserDataCallback, not as a return
        // value.
        UserDataManager.getInstance().uploadUserData(key, value, UserDataCallback.getInstance());
    }

    /**
     * 游戏调用下载用户数据
     */
    public void downloadUserData(String key){
        log("游戏调用： 下载用户数据 key:" + key);
        UserDataManager.getInstance().downloadUserData(key, UserDataCallback.getInstance());
    }
    /**
     * 游戏调用打开用户中心
     */
    public void openUserCenter(){
        log("游戏调用： 打开用户中心");
        // The new callback is never marked as initiated, so it keeps the default of false.
        UiManager.openUserCenter(new GameLoginCallback());
    }
    public String getUserInfo(){
        // Serialises the stored user info using the current application context.
        return UserInfoStore.getInstance().getUserInfo().toString(UserApp.curApp());

    }
}
