/*
 * Implements the login UI interface by turning each request into show, close, open or refresh
 * calls on a shared tag manager, with every dialog keyed by a string tag such as
 * "loading_main_tag" or "user_security_tag". Most public methods post their work to the UI thread
 * through Logger2.runOnUiThread. Private helpers build dialog listeners that send user actions
 * either to LoginProcessor (login, logout, unregister, cancel) or to another dialog. One
 * GameCallback travels through each flow, and its result listener is replaced as the flow moves
 * on, so the dialog that set it last decides what a result does.
 */
package app.account.login;

import loginui.LoginTagManager;
import loginui.LoginView;

import callback.BindDialogListener;
import callback.LoginListener;
import logincallback.OffsiteDialogListener;
import logincallback.AccountSecurityListener;
import logincallback.DialogHelper;
import callback.GameCallback;
import callback.CancellationCheckListener;
import callback.LoginCallback;

import loginpage.LoginPageView;

import core.Logger2;
import sdk.Reporter;

import login.LoginAccountStore;
import login.LoginProcessor;

import android.content.Context;

import com.common.account.adapter.AbstractLoginAdapter;
import com.common.account.adapter.LoginAdapterManager;
import com.common.account.utils.LoginFormat;

import app.crypto.XorCodec;

/**
 * 账号登录UI接口实现类
 */
public class LoginViewProviderImpl implements LoginView {
    /**
     * Both singletons are fetched once per instance, and every helper goes through these fields,
     * so all dialogs opened here act on the same tag manager state.
     */
    private final LoginTagManager tagManager = LoginTagManager.getInstance();
    private final LoginProcessor accountManager = LoginProcessor.getInstance();

    private LoginTagManager getTagManager() {
        return tagManager;
    }

    private LoginProcessor getAccountManager() {
        return accountManager;
    }

    private void logInfo(String msg) {
        Logger2.log("LoginViewProviderImpl" + msg);
    }

    private void clearTags(String[] tags) {
        getTagManager().close(tags);
    }

    /**
     * The tags are posted to the UI thread and closed together in a single close call; for
     * example, showPhoneLoginPage closes the phone page plus the loading and status overlays.
     */
    private void clearTagsAsync(String... tags) {
        Logger2.runOnUiThread(() -> clearTags(tags));
    }

    /**
     * The state is always shown under the fixed tag "login_status_tag", so showLoadingState(false)
     * clears it along with the loading overlay.
     */
    private void setLoginState(String loginState, LoginListener listener) {
        getTagManager().show("login_status_tag", loginState, listener);
    }

    /**
     * Showing opens only the loading overlay, but hiding closes both it and the status overlay, so
     * a false call also removes any state text set through setLoginState.
     */
    private void showLoadingState(boolean isShow) {
        if (isShow) {
            getTagManager().show("loading_login_tag", "", null);
        } else {
            getTagManager().close("loading_login_tag", "login_status_tag");
        }
    }

    /**
     * Opens the phone page and attaches the phone adapter from LoginAdapterManager, giving the
     * adapter the same callback so its results reach the listener the main dialog registered.
     */
    private void showPhoneLogin(GameCallback callback) {
        logInfo(" 显示手机号登录页面");
        LoginPageView phoneLoginView = getTagManager().showPage("phone_login_tag", "0");
        AbstractLoginAdapter loginAdapter = LoginAdapterManager.getInstance()
                .getAdapter(LoginFormat.PHONE.getLoginType());
        loginAdapter.setGameCallback(callback);
        phoneLoginView.setLoginAdapter(loginAdapter);
    }

    private void showEmailLogin(GameCallback callback) {
        logInfo(" 显示邮箱登录页面");
        LoginPageView emailLoginView = getTagManager().showPage("email_login_tag", "0");

        AbstractLoginAdapter loginAdapter = LoginAdapterManager.getInstance()
                .getAdapter(LoginFormat.EMAIL.getLoginType());
        loginAdapter.setGameCallback(callback);
        emailLoginView.setLoginAdapter(loginAdapter);
    }

    /**
     * Marks login as showing and makes showLoadingMain the result listener before the dialog
     * appears, so a result that arrives while the main dialog is open closes it.
     */
    private void showMainLoginDialog(GameCallback callback) {
        callback.setShowingLogin(true);
        callback.setResultListener(this::showLoadingMain);

        getTagManager().show("loading_main_tag", null, new LoginCallback() {
            @Override
            public void onLoginTypeClick(Context context, String type) {
                logInfo("" + type);
                // Phone and email open their own input pages; any other type string is handed
                // straight to loginWithType with no extra page shown.
                if (LoginFormat.PHONE.getLoginType().equals(type)) {
                    showPhoneLogin(callback);
                } else if (LoginFormat.EMAIL.getLoginType().equals(type)) {
                    showEmailLogin(callback);
                } else {
                    LoginProcessor.getInstance().loginWithType(type, callback);
                }
            }

            @Override
            public void onNoUiMiss() {
                DialogHelper.handleNoUi(this);
            }

            @Override
            public void onDisMiss() {
                logInfo("");
                // The tag is closed before the callback hears that the page closed, so the
                // callback sees the dialog already gone.
                getTagManager().close("loading_main_tag");
                Reporter.report(XorCodec.xorDecode(new byte[]{}, new byte[]{}));
                callback.onLoginPageClosed();
            }
        });
        logInfo("");
        Reporter.report(XorCodec.xorDecode(new byte[]{}, new byte[]{}));
    }


    /**
     * A false flag leaves both dialogs open; only a true result closes the main dialog and the
     * loading overlay together.
     */
    private void showLoadingMain(boolean isNeed) {
        if (!isNeed) return;
        getTagManager().close("loading_main_tag", "loading_login_tag");
        // 从用户中心切换账号时，刷新仍打开的用户中心
        getTagManager().refresh("user_security_tag");
    }


    /**
     * Relogin starts loginFromHome with the same callback; dismissing only logs and starts no
     * login.
     */
    private void showOffsiteDialog(GameCallback callback) {
        getTagManager().show("login_offsite_tag", "", new OffsiteDialogListener() {

            @Override
            public void onRelogin() {
                logInfo("");
                getAccountManager().loginFromHome(callback);
            }

            @Override
            public void onDisMiss() {
                logInfo("");
            }

            @Override
            public void onNoUiMiss() {
                DialogHelper.handleNoUi(this);
            }
        });
    }

    private void showExitDialog(GameCallback callback) {
        logInfo(" 显示退出弹框");
        Logger2.runOnUiThread(() -> showExitConfirm(callback));
    }

    /**
     * Switching sets the switch flag and reopens the main login dialog; dismissing reopens it too
     * but without the flag; continuing shows the loading overlay and cancels the pending login.
     */
    private void showBindExistAccount(GameCallback callback) {
        getTagManager().show("bind_fail_exist_account", "", new BindDialogListener() {
            @Override
            public void onSwitchAccount() {
                callback.setSwitchAccount(true);
                showLoginPage(callback);
            }

            @Override
            public void onContinue() {
                showLoading(true);
                getAccountManager().cancelLogin();
            }

            @Override
            public void onNoUiMiss() {
                DialogHelper.handleNoUi(this);
            }

            @Override
            public void onDisMiss() {
                showLoginPage(callback);
            }
        });
    }

    /**
     * On confirm the result listener is replaced with onResult before logout is called, so a
     * result reported during logout reaches this dialog; cancelling goes back through
     * openUserCenter, which checks the login status again.
     */
    private void showExitConfirm(GameCallback callback) {
        getTagManager().show("login_out_tag", "", new CancellationCheckListener() {
            @Override
            public void onConfirm() {
                logInfo("onConfirm");
                showLoading(true);
                callback.setResultListener(this::onResult);
                getAccountManager().logout(callback);
            }

            @Override
            public void onDisMiss() {
                logInfo("onCancel");
                openUserCenter(callback);
            }

            @Override
            public void onNoUiMiss() {
                DialogHelper.handleNoUi(this);
            }

            // Loading is always hidden; only a successful logout closes both the confirm dialog
            // and the user center, and on failure both stay open.
            private void onResult(boolean isSuccess) {
                showLoading(false);
                if (isSuccess) {
                    getTagManager().close("login_out_tag", "user_security_tag");
                }
            }
        });
    }

    private void showCancellation(GameCallback callback) {
        logInfo(" 显示注销页面");
        // Until the user confirms, any result only hides the loading overlay; confirming swaps in
        // onResult below.
        callback.setResultListener(this::dismissLoading);

        getTagManager().show("Cancellation_out_tag", "", new CancellationCheckListener() {
            @Override
            public void onConfirm() {
                logInfo(" 用户确认注销");
                showLoading(true);
                callback.setResultListener(this::onResult);
                getAccountManager().unregister(callback);
            }

            @Override
            public void onDisMiss() {
                logInfo(" 用户取消注销");
                // Unlike the logout dialog, cancelling closes this dialog itself before returning
                // to the user center.
                getTagManager().close("Cancellation_out_tag");
                openUserCenter(callback);
            }

            @Override
            public void onNoUiMiss() {
                DialogHelper.handleNoUi(this);
            }

            // On success the check, confirm and user center dialogs close and the success page
            // opens; on failure only the loading overlay is hidden.
            private void onResult(boolean isSuccess) {
                showLoading(false);
                if (isSuccess) {
                    getTagManager().close("Cancellation_Check_tag",
                            "Cancellation_out_tag", "user_security_tag");

                    getTagManager().open("cancellation_success_tag");
                }
            }
        });
    }

    /**
     * The result flag is ignored; any result just hides the loading overlay.
     */
    private void dismissLoading(boolean isSuccess) {
        showLoading(false);
    }

    private void showUserCenter(GameCallback callback) {
        // While the user center is open, a true result refreshes its data through
        // updateUserCenterData.
        callback.setResultListener(this::updateUserCenterData);
        getTagManager().show("user_security_tag", "", new AccountSecurityListener() {

            @Override
            public void onSwitchAccount() {
                // The switch flag is set before the login dialog opens, and the user center is not
                // closed here; showLoadingMain refreshes it once a login result closes the main
                // dialog.
                callback.setSwitchAccount(true);
                showLoginPage(callback);
            }

            @Override
            public void onCancellationClick() {
                logInfo(" 点击注销页面");
                showCancellation(callback);
            }

            @Override
            public void onLogoutClick() {
                logInfo(" 点击退出登录");
                showExitDialog(callback);
            }

            @Override
            public void onDisMiss() {
                logInfo(" 关闭用户中心");
                callback.onUserCenterClosed();
            }

            @Override
            public void onNoUiMiss() {
                DialogHelper.handleNoUi(this);
            }
        });
    }

    private void updateUserCenterData(boolean isNeed) {
        if (!isNeed) return;
        logInfo(" 更新用户中心数据");
        getTagManager().refresh("user_security_tag");
    }

    @Override
    public void showLoginPage(GameCallback callback) {
        Logger2.runOnUiThread(() -> showMainLoginDialog(callback));
    }

    @Override
    public void showPhoneLoginPage() {
        // Closes, rather than opens, the phone page together with the loading and status overlays.
        clearTagsAsync("phone_login_tag",
                "loading_login_tag",
                "login_status_tag");
    }

    @Override
    public void showEmailLoginPage() {
        clearTagsAsync("email_login_tag",
                "loading_login_tag",
                "login_status_tag");
    }

    @Override
    public void showMainLoading() {
        clearTagsAsync("loading_main_tag",
                "loading_login_tag",
                "login_status_tag");
    }

    @Override
    public void showLoading(boolean isShow) {
        Logger2.runOnUiThread(() -> showLoadingState(isShow));
    }

    @Override
    public void openUserCenter(GameCallback callback) {
        // 登录状态为 1 时才显示用户中心
        if (LoginAccountStore.getInstance().getLoginStatus() != 1) {
            logInfo(" 显示用户中心，用户未登录！");
            return;
        }
        Logger2.runOnUiThread(() -> showUserCenter(callback));
    }

    @Override
    public void showLoginState(String loginState, LoginListener listener) {
        Logger2.runOnUiThread(() -> setLoginState(loginState, listener));
    }

    @Override
    public void showTokenExpired(GameCallback callback) {
        logInfo(" 显示Token过期弹框");
        Logger2.runOnUiThread(() -> showOffsiteDialog(callback));
    }

    /**
     * The user center is closed directly on the calling thread, and only the new dialog is posted
     * to the UI thread.
     */
    @Override
    public void showBindExistAccountDialog(GameCallback callback) {
        logInfo(" 显示绑定账号已存在弹框");
        getTagManager().close("user_security_tag");
        Logger2.runOnUiThread(() -> showBindExistAccount(callback));
    }
}
