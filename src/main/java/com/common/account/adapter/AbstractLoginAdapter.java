package com.common.account.adapter;

import android.content.Intent;

import callback.GameCallback;
import callback.GameLoginListener;

import com.common.account.bean.LoginIconBean;
import com.common.account.bean.LoginResultBean;
import com.common.account.utils.LoginFormat;

import core.Logger2;

import java.util.function.Consumer;

import login.LoginAccountStore;
import login.LoginProcessor;

import org.json.JSONObject;

import sdk.SdkManager;

import ui.UiManager;

/**
 * Logs in with one login type through the account server and reports the result to the game
 * callback.
 */
public abstract class AbstractLoginAdapter {

    private final LoginFormat loginFormat;
    private GameCallback gameCallback;
    private Consumer<Boolean> loginDoneCallback;

    /** The account server's latest login result for this adapter. */
    public LoginResultBean loginServerResultTip;

    protected AbstractLoginAdapter(LoginFormat loginFormat) {
        this.loginFormat = loginFormat;
    }

    public LoginFormat getLoginFormat() {
        return loginFormat;
    }

    public void setGameCallback(GameCallback gameCallback) {
        this.gameCallback = gameCallback;
    }

    public GameCallback getGameCallback() {
        return gameCallback;
    }

    public void setLoginDoneCallback(Consumer<Boolean> loginDoneCallback) {
        this.loginDoneCallback = loginDoneCallback;
    }

    /** The icon that the user centre shows for this type, or null for none. */
    public abstract LoginIconBean getIconBean();

    /** Takes the result of an activity that a sign-in started. */
    public abstract void doActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Logs in: openId is the account (phone, e-mail) if the type has one, token the password,
     * verification code or cached token.
     */
    public void login(String openId, String token) {
        if (gameCallback.isNeedUi()) {
            UiManager.showLoginState("0", null);
        }
        SdkManager.getInstance().login(params(openId, token), new GameLoginListener() {
            @Override
            public void onFail(String msg, String num) {
                log(" 登录失败 code:" + num + " msg:" + msg);
                done(false);
                gameCallback.onLoginFail(num, msg);
            }

            @Override
            public void offLine() {
                log(" 登录已失效");
                done(false);
                LoginProcessor.getInstance().onOffline();
            }

            @Override
            public void onSuccess(LoginResultBean bean) {
                log(" 登录成功 openId:" + bean.getOpenId());
                loginServerResultTip = bean;
                LoginAccountStore.getInstance().save(bean);
                done(true);
                gameCallback.onLoginSuccess();
            }
        });
    }

    /** Asks the account server to send a verification code to the phone number or e-mail address. */
    public void getVerifyCode(String phone) {
        SdkManager.getInstance().call("/code", params(phone, ""),
                reply -> log(" 验证码 " + phone + " : " + (reply == null ? "network error" : reply.optString("msg"))));
    }

    private JSONObject params(String openId, String token) {
        return SdkManager.params("loginType", loginFormat.getLoginType(), "openId", openId, "token", token,
                "device", SdkManager.getInstance().getDeviceId());
    }

    private void done(boolean result) {
        if (loginDoneCallback != null) {
            loginDoneCallback.accept(result);
        }
        gameCallback.onResult(result);
        if (gameCallback.isNeedUi()) {
            if (result) {
                UiManager.closeLoginPage(loginFormat);
            }
            UiManager.showLoginState(result ? "1" : "2", null);
        }
    }

    private void log(String msg) {
        Logger2.log("LoginAdapter " + loginFormat.getLoginType() + " ---" + msg);
    }
}
