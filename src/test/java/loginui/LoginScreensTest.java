package loginui;

import static game.login.GameLoginManagerTest.await;
import static game.login.GameLoginManagerTest.awaitGame;
import static game.login.GameLoginManagerTest.touristLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;
import app.account.login.LoginViewProviderImpl;
import callback.CancellationCheckListener;
import callback.GameCallback;
import callback.LoginListener;
import com.common.account.adapter.AbstractLoginAdapter;
import com.common.common.LauncherActivity;
import contract.LoginView;
import core.Logger2;
import engine.GameEngine;
import game.login.GameLoginCallback;
import login.LoginAccountStore;
import logincallback.AccountSecurityListener;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /** Stands in for a screen of the later login-screen work: it only shows and keeps its listener. */
    static class LaterScreen extends View implements LoginView {
        LoginListener listener;

        LaterScreen(Context context, String tag) {
            super(context);
            setTag(tag);
        }

        @Override
        public void show(String extra) {
            ((Activity) getContext()).addContentView(this, new FrameLayout.LayoutParams(1, 1));
        }

        @Override
        public void attachView() {
        }

        @Override
        public void setListener(LoginListener listener) {
            this.listener = listener;
        }

        @Override
        public void setLoginAdapter(AbstractLoginAdapter adapter) {
        }

        @Override
        public boolean isDismissed() {
            return false;
        }

        @Override
        public void finish() {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    private AccountServer server;
    private final Map<String, BiFunction<Context, String, LoginView>> registered = new HashMap<>(LoginTagManager.VIEWS);
    private final Map<String, LaterScreen> later = new HashMap<>();
    private final LoginViewProviderImpl ui = new LoginViewProviderImpl();
    private final GameCallback callback = new GameLoginCallback();
    private int dismissed;
    private final LoginListener listener = new LoginListener() {
        @Override
        public void onDisMiss() {
            dismissed++;
        }

        @Override
        public void onNoUiMiss() {
        }
    };
    private View root;

    @Before
    public void start() throws Exception {
        server = AccountServer.start(0);
        System.setProperty("account.server.url", server.url());
        root = Robolectric.buildActivity(LauncherActivity.class).setup().get().getWindow().getDecorView();
        GameEngine.clear();
    }

    @After
    public void stop() {
        server.stop();
        LoginTagManager.VIEWS.clear();
        LoginTagManager.VIEWS.putAll(registered);
    }

    private void later(String tag) {
        LoginTagManager.VIEWS.put(tag, (context, t) -> {
            LaterScreen screen = new LaterScreen(context, t);
            later.put(t, screen);
            return screen;
        });
    }

    private View shown(String tag) {
        return root.findViewWithTag(tag);
    }

    /** The button, or else the text, that shows the text of the key. */
    private TextView text(String key) {
        String text = Logger2.getStrings().getString(key);
        TextView button = find(root, text, Button.class);
        return button != null ? button : find(root, text, TextView.class);
    }

    private void click(String key) {
        text(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView find(View view, String text, Class<? extends TextView> kind) {
        if (kind.isInstance(view) && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text, kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void close(String tag) {
        ((ViewGroup) shown(tag)).getChildAt(0).performClick();
    }

    @Test
    public void loginStatusShowsLoggingSuccessAndFailure() {
        ui.showLoginState("0", listener);
        assertNotNull(text("jh_login_connecting"));

        ui.showLoginState("1", listener);
        assertNotNull(text("jh_login_suc"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertNull(shown("login_status_tag"));
        assertEquals(1, dismissed);

        ui.showLoginState("2", listener);
        assertNotNull(text("jh_dl_login_fail"));
        close("login_status_tag");
        assertNull(shown("login_status_tag"));
        assertEquals(2, dismissed);
    }

    @Test
    public void tokenExpiredNoticeLogsInAgainFromHome() throws Exception {
        String openId = touristLogin().getString("openId");
        ui.showTokenExpired(callback);
        GameEngine.clear();

        click("jh_re_login");
        assertNull(shown("login_offsite_tag"));
        assertEquals(openId, new org.json.JSONObject(awaitGame("onLoginResult").get(2)).getString("openId"));

        ui.showTokenExpired(callback);
        close("login_offsite_tag");
        assertNull(shown("login_offsite_tag"));

        ui.showTokenExpired(callback);
        LoginTagManager.getInstance().close("login_offsite_tag");
        assertNull(shown("login_offsite_tag"));
    }

    @Test
    public void accountAlreadyBoundContinuesOrOpensTheLoginPage() throws Exception {
        touristLogin();
        later("loading_main_tag");
        ui.showBindExistAccountDialog(callback);
        click("jh_dl_bind_login");
        assertEquals("1", awaitGame("onLoginResult").get(1));
        assertNull(shown("bind_fail_exist_account"));

        ui.showBindExistAccountDialog(callback);
        click("jh_dl_bind_other");
        assertNotNull(shown("loading_main_tag"));

        ui.showBindExistAccountDialog(callback);
        close("bind_fail_exist_account");
        assertNull(shown("bind_fail_exist_account"));
    }

    @Test
    public void logoutConfirmationLogsOutOrCallsBack() throws Exception {
        touristLogin();
        later("user_security_tag");
        ui.openUserCenter(callback);
        AccountSecurityListener userCentre = (AccountSecurityListener) later.get("user_security_tag").listener;

        userCentre.onLogoutClick();
        click("jh_zx_check_can");
        assertNull(shown("login_out_tag"));
        assertNotNull(shown("user_security_tag"));

        userCentre.onLogoutClick();
        click("jh_out_log");
        await(() -> shown("login_out_tag") == null);
        assertNull(shown("user_security_tag"));
        assertEquals("", LoginAccountStore.getInstance().getCachedToken());
    }

    @Test
    public void deletionConfirmationUnregistersAndShowsTheNotice() throws Exception {
        touristLogin();
        later("user_security_tag");
        later("Cancellation_out_tag");
        ui.openUserCenter(callback);
        ((AccountSecurityListener) later.get("user_security_tag").listener).onCancellationClick();
        // the deletion notice's continue opens the confirmation with its listener
        LoginTagManager.getInstance().show("Cancellation_Check_tag", "",
                (CancellationCheckListener) later.get("Cancellation_out_tag").listener);

        click("jh_zx_check_conf");
        await(() -> shown("cancellation_success_tag") != null);
        assertNull(shown("Cancellation_Check_tag"));
        assertTrue(LoginAccountStore.getInstance().getAccounts().isEmpty());
    }
}
