package loginui;

import android.app.Activity;
import android.content.Context;

import callback.LoginListener;

import contract.LoginView;

import core.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import lifecycle.ActivityTracker;

import login.view.BindFailView;
import login.view.CancelSuccessView;
import login.view.CancellationView;
import login.view.CodeLoginView;
import login.view.DefaultAccountSecurityView;
import login.view.DefaultCancellationCheckView;
import login.view.LoginMainView;
import login.view.LoginStatusView;
import login.view.LogoutView;
import login.view.ReLoginNoticeView;

import loginpage.LoginPageView;

/**
 * Creates the login screens by tag, shows them over the current activity and closes them by tag.
 */
public class LoginTagManager {

    /** The screen of each tag, made from (Context, tag). */
    static final Map<String, BiFunction<Context, String, LoginView>> VIEWS = new HashMap<>();

    static {
        VIEWS.put("login_status_tag", LoginStatusView::new);
        VIEWS.put("login_out_tag", LogoutView::new);
        VIEWS.put("cancellation_success_tag", CancelSuccessView::new);
        VIEWS.put("login_offsite_tag", ReLoginNoticeView::new);
        VIEWS.put("bind_fail_exist_account", BindFailView::new);
        VIEWS.put("Cancellation_Check_tag", DefaultCancellationCheckView::new);
        VIEWS.put("loading_main_tag", LoginMainView::new);
        VIEWS.put("phone_login_tag", CodeLoginView::new);
        VIEWS.put("email_login_tag", CodeLoginView::new);
        VIEWS.put("user_security_tag", DefaultAccountSecurityView::new);
        VIEWS.put("Cancellation_out_tag", CancellationView::new);
    }

    private static final LoginTagManager INSTANCE = new LoginTagManager();

    private final Map<String, LoginView> views = new HashMap<>();
    private final Map<String, LoginListener> listeners = new HashMap<>();

    public static LoginTagManager getInstance() {
        return INSTANCE;
    }

    /**
     * Shows the screen of the tag in place of one shown before and returns it. With no screen for
     * the tag or no activity to show it on, the listener hears onNoUiMiss and null is returned.
     */
    public LoginView show(String tag, String extra, LoginListener listener) {
        close(tag);
        BiFunction<Context, String, LoginView> factory = VIEWS.get(tag);
        Activity activity = ActivityTracker.getTopActivity();
        if (factory == null || activity == null) {
            Logger2.log("LoginTagManager --- 无法显示 " + tag);
            if (listener != null) {
                listener.onNoUiMiss();
            }
            return null;
        }
        LoginView view = factory.apply(activity, tag);
        views.put(tag, view);
        listeners.put(tag, listener);
        view.show(extra);
        view.attachView();
        view.setListener(listener);
        return view;
    }

    /** Shows a login page, or gives null when the tag's screen is not one. */
    public LoginPageView showPage(String tag, String extra) {
        LoginView view = show(tag, extra, null);
        return view instanceof LoginPageView ? (LoginPageView) view : null;
    }

    public void open(String tag) {
        show(tag, "", null);
    }

    /** Shows the screen of the tag anew, with its listener, if it is shown. */
    public void refresh(String tag) {
        if (views.containsKey(tag)) {
            show(tag, "", listeners.get(tag));
        }
    }

    public void close(String... tags) {
        for (String tag : tags) {
            LoginView view = views.remove(tag);
            listeners.remove(tag);
            if (view != null) {
                view.finish();
            }
        }
    }
}
