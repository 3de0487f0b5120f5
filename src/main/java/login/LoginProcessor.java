/*
 * Routes game login, logout, unregister and verification-code requests to login adapters looked up
 * by login type, and holds the state those flows share in one lazily created instance. That state
 * is the adapter of the latest started login, a flag that blocks a second login until the adapter
 * reports completion, and the time of the last accepted login UI request. Every login entry point
 * ends in startLogin, which binds the game callback and a completion callback to the adapter
 * before dispatching its login. When the account store holds a cached token, requests are switched
 * to the ATM login type with that token.
 */
package login;

import callback.GameCallback;
import callback.GameLoginListener;
import app.crypto.XorCodec;
import core.Logger2;
import sdk.Reporter;
import sdk.SdkManager;
import ui.UiManager;

import android.content.Intent;
import android.text.TextUtils;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.adapter.LoginAdapterManager;
import com.common.account.bean.LoginResultBean;
import com.common.account.utils.LoginFormat;

/**
 * 游戏登录请求转发处理类，负责具体的登录请求
 */
public class LoginProcessor {

    /**
     * Milliseconds of the last accepted login UI request; the initial zero lets the first request
     * through.
     */
    private long lastLoginTime = 0;

    /**
     * Adapter of the most recently started login; offline handling, cancel and activity results go
     * to it, and it stays set after that login finishes.
     */
    private AbstractLoginAdapter currentAdapter;

    private final LoginAccountStore accountCache = LoginAccountStore.getInstance();
    /**
     * Set when startLogin hands work to an adapter and cleared only by onLoginDone or onOffline;
     * while set, further startLogin calls are dropped.
     */
    private boolean loggingIn = false; // 登录中



    private AbstractLoginAdapter getAdapter(String loginType) {
        return LoginAdapterManager.getInstance().getAdapter(loginType);
    }

    /**
     * On failure or offline the callback gets state 0 and false; on success the cached account is
     * cleared before state 1 and true are reported.
     */
    public void unregister(final GameCallback callback) {
        log(" 发起注销请求");

        SdkManager.getInstance().unregister(new GameLoginListener() {
            @Override
            public void onFail(String msg, String num) {
                log("" + num + " msg : " + msg);
                callback.setState(0);
                callback.onResult(false);
                Logger2.getInstance().setValue(Logger2.getInstance().getValue(""));
            }

            @Override
            public void offLine() {
                log("");
                callback.setState(0);
                callback.onResult(false);
            }

            @Override
            public void onSuccess(LoginResultBean bean) {
                log(" 注销请求成功");

                accountCache.clear();

                callback.setState(1);
                callback.onResult(true);
            }
        });

    }

    private void showLoginUi(GameCallback callback) {
        if (checkLoginInterval()) {
            UiManager.showLoginUi(callback);
        }
    }

    private LoginProcessor() {}

    /**
     * Class initialisation runs once, on the first getInstance call, so every caller shares the
     * same instance.
     */
    private static class InstanceHolder {
        private static final LoginProcessor INSTANCE = new LoginProcessor();

        public static LoginProcessor get() {
            return INSTANCE;
        }


    }

    public static LoginProcessor getInstance() {
        return InstanceHolder.get();
    }

    private void startLogin(String loginType, String openId, String token, GameCallback callback) {
        if (loggingIn) {
            log("正在登录中，本次登录请求取消");
            return;
        }

        AbstractLoginAdapter adapter = getAdapter(loginType);
        log("" + loginType + " login adapter:" + adapter);
        if (adapter != null) {
            loggingIn = true;
            currentAdapter = adapter;
            adapter.setGameCallback(callback);
            // Registering onLoginDone is what resets loggingIn; until the adapter calls it, later
            // logins stay blocked unless onOffline runs.
            adapter.setLoginDoneCallback(this::onLoginDone);

            Logger2.runOnThread(() -> doLogin(adapter, openId, token));
        } else {
            log("不支持的登录类型：" + loginType);
        }
    }

    private void onLoginDone(boolean result) {
        loggingIn = false;
    }

    private static void doLogin(AbstractLoginAdapter adapter, String openId, String token) {
        adapter.login(openId, token);
    }

    /**
     * Returns false when under 1000 ms passed since the last accepted request, e.g. a call 400 ms
     * later gives diffTime 400 and no UI; only accepted calls update lastLoginTime, so rejected
     * ones don't extend the wait.
     */
    private boolean checkLoginInterval() {
        // 两次登录间隔不足1秒时忽略本次请求
        long diffTime = System.currentTimeMillis() - lastLoginTime;
        if (diffTime < 1000) {
            log("doLogin diffTime 小于1秒，不发起登录:" + diffTime);
            return false;
        }

        lastLoginTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Verification-code requests bypass the loggingIn guard and leave currentAdapter unchanged.
     */
    public void requestVerifyCode(String loginType, String phone, GameCallback callback) {
        AbstractLoginAdapter adapter = getAdapter(loginType);
        if (adapter != null) {
            adapter.setGameCallback(callback);
            adapter.getVerifyCode(phone);
        } else {
            log("不支持的登录类型：" + loginType);
        }
    }

    /**
     * Login state and the cached account are reset even when no adapter exists; the callback and
     * UI are notified only through the last adapter.
     */
    public void onOffline() {
        loggingIn = false;
        accountCache.clear();

        if (currentAdapter == null) {
            log(" 登录adapter不存在, 不处理离线问题失败");
        } else {
            currentAdapter.getGameCallback().onOffline();
            UiManager.handleOffline(currentAdapter.getGameCallback());
            Reporter.report(XorCodec.xorDecode(new byte[]{}, new byte[]{}));
        }
    }

    public void showLogin(GameCallback callback) {
        showLoginUi(callback);
    }

    public void loginWithOpenId(String loginType, String openId, String unionPassword, GameCallback callback) {
        log("" + loginType + " openId:" + openId + " unionPassword:"
                    + (TextUtils.isEmpty(unionPassword) ? "" : "***")
                    + " needUI:" + callback.isNeedUi());
        // With no cached token the given type and password are used; otherwise both are ignored
        // and the cached token is sent with the ATM type.
        String cachedToken = accountCache.getCachedToken();
        if (TextUtils.isEmpty(cachedToken)) {
            startLogin(loginType, openId, unionPassword, callback);
        } else {
            // 有本地缓存 token 时使用 ATM 方式登录
            startLogin(LoginFormat.ATM.getLoginType(), openId, cachedToken, callback);
        }
    }

    /**
     * Unlike unregister, success also calls onComplete, and no callback state is set.
     */
    public void logout(final GameCallback callback) {
        log(" 发起登出请求");

        SdkManager.getInstance().logout(new GameLoginListener() {
            @Override
            public void onFail(String msg, String num) {
                log("");
                callback.onResult(false);

                Logger2.getInstance().setValue(Logger2.getInstance().getValue(""));
                Reporter.report(XorCodec.xorDecode(new byte[]{}, new byte[]{}));
            }

            @Override
            public void offLine() {
                log("");
                callback.onResult(false);
            }

            @Override
            public void onSuccess(LoginResultBean bean) {
                log("");

                accountCache.clear();

                callback.onResult(true);
                callback.onComplete();
                Reporter.report(XorCodec.xorDecode(new byte[]{}, new byte[]{}));
            }
        });
    }

    /**
     * 游戏登录，使用账号和密码登录
     * @param loginType 登录类型
     * @param openId 账号
     * @param password 密码（密码可传空字符串）
     * @param callback 用于回调
     */
    public void loginWithCredentials(String loginType, String openId, String password, GameCallback callback) {
        startLogin(loginType, openId, password, callback);
    }

    /**
     * Empty openId and password are passed, so a cached token still switches this to ATM login.
     */
    public void loginByAccount(String loginType, GameCallback callback) {
        loginWithOpenId(loginType, "", "", callback);
    }

    /**
     * 游戏登录主页面用，有本地缓存 token 时直接免UI登录，否则显示UI登录界面
     */
    public void loginFromHome(GameCallback callback) {
        log("调用有UI登录主页面");
        // Only the no-token path goes through the 1-second throttle; the token path goes straight
        // to startLogin with an empty openId.
        String token = accountCache.getCachedToken();
        if (TextUtils.isEmpty(token)) {
            showLoginUi(callback);
        } else {
            startLogin(LoginFormat.ATM.getLoginType(), "", token, callback);
        }
    }

    public void cancelLogin() {
        if (currentAdapter == null) {
            log(" 登录adapter不存在，直接登录取消");
        } else {
            // Cancellation is delegated to SdkManager with the adapter's server result tip;
            // loggingIn is not cleared here.
            SdkManager.getInstance().onLoginCancel(currentAdapter.loginServerResultTip);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentAdapter != null) {
            currentAdapter.doActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Unlike loginByAccount, this skips the cached-token check and starts a login of the given
     * type directly.
     */
    public void loginWithType(String loginType, GameCallback callback) {
        loginWithCredentials(loginType, "", "", callback);
    }

    private void log(String msg) {
        Logger2.log("LoginProcessor ---" + msg);
    }

}
