/*
 * Exercises the login screens that LoginViewProviderImpl adds to the launcher's window. Each
 * screen is found by its view tag, and each button by the text its key resolves to through
 * Logger2's strings. Before each test a fresh LauncherActivity is built, a local account server
 * starts and GameEngine's record is cleared. The tests click through pages and check both what the
 * window shows and what the game receives, reusing GameLoginManagerTest's login helpers.
 * Verification codes are read from the account server's printed output, so the phone flows need no
 * fixed code.
 */
package loginui;

import static app.onlineconfig.OnlineConfigRestart.await;
import static game.login.GameLoginManagerTest.awaitGame;
import static game.login.GameLoginManagerTest.last;
import static game.login.GameLoginManagerTest.touristLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import accountserver.AccountServer;
import app.account.login.LoginViewProviderImpl;
import callback.GameCallback;
import callback.LoginListener;
import com.common.common.LauncherActivity;
import com.common.login.ui.R;
import core.Logger2;
import engine.GameEngine;
import game.login.GameLoginCallback;
import game.login.GameLoginManager;
import lifecycle.ActivityTracker;
import login.LoginAccountStore;
import login.LoginProcessor;
import sdk.SdkManager;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    private AccountServer server;
    private final LoginViewProviderImpl ui = new LoginViewProviderImpl();
    private final GameCallback callback = new GameLoginCallback();
    /**
     * Counts onDisMiss calls, so the status test can check that one fires for each status screen
     * that closes.
     */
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
        // Only the decor view is kept, and every lookup by tag or text starts from it, so screens
        // are looked for in the launcher's window.
        root = Robolectric.buildActivity(LauncherActivity.class).setup().get().getWindow().getDecorView();
        GameEngine.clear();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * findViewWithTag returns null once a screen is gone, which the tests use to check that a page
     * closed.
     */
    private View shown(String tag) {
        return root.findViewWithTag(tag);
    }

    /** The button, or else the text, that shows the text of the key. */
    private TextView text(String key) {
        // Matches on the resolved text, not an id. A Button is preferred, so a title with the same
        // words does not take the click.
        String text = Logger2.getStrings().getString(key);
        TextView button = find(root, text, Button.class);
        return button != null ? button : find(root, text, TextView.class);
    }

    private void click(String key) {
        text(key).performClick();
        // Idling afterwards completes posted UI work, such as opening the next page, before the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView find(View view, String text, Class<? extends TextView> kind) {
        // Only a shown view matches, so hidden pages left in the tree are skipped. contentEquals
        // compares the characters, so styled text matches too. The first hit in depth-first order
        // wins.
        if (kind.isInstance(view) && view.isShown() && text.contentEquals(((TextView) view).getText())) {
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

    /**
     * Unlike find, this ignores visibility. It returns the first view of the kind in depth-first
     * order, and the start view itself counts.
     */
    private static <T extends View> T first(View view, Class<T> kind) {
        if (kind.isInstance(view)) {
            return kind.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The verification code that the account server sends (prints) on the request. */
    private static String code(Runnable request) {
        // System.out is swapped for a buffer while the request runs and restored in finally, even
        // if the wait fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            request.run();
            await(() -> printed.toString().contains("verification code"));
        } finally {
            System.setOut(out);
        }
        // The leading greedy .* makes the last printed code win. For example, "verification code
        // for 5550100: 123456" gives "123456". With no match, the whole output comes back
        // unchanged.
        return printed.toString().replaceAll("(?s).*verification code for \\S+: (\\d+).*", "$1");
    }

    private static void phoneLogin(String phone) {
        GameCallback callback = new GameLoginCallback();
        // The code is requested through LoginProcessor with no page shown. GameEngine is cleared
        // afterwards, so awaitGame reads only this login's result.
        String code = code(() -> LoginProcessor.getInstance().requestVerifyCode("phone", phone, callback));
        GameEngine.clear();
        LoginProcessor.getInstance().loginWithCredentials("phone", phone, code, callback);
        assertEquals("1", awaitGame("onLoginResult").get(1));
    }

    /** The login page, with the agreement ticked or not. */
    private View mainPage(boolean agreed) {
        ui.showLoginPage(callback);
        View page = shown("loading_main_tag");
        ((CheckBox) page.findViewById(R.id.login_check_box)).setChecked(agreed);
        // Clearing here drops whatever opening the page sent, so each check starts from an empty
        // record.
        GameEngine.clear();
        return page;
    }

    @Test
    public void mainPageShowsTheLoginTypesAndLogsInOnceAgreed() {
        View page = mainPage(false);
        assertTrue(page.findViewById(R.id.login_phone_type).isShown());
        assertTrue(page.findViewById(R.id.login_email_type).isShown());
        assertEquals(3, ((RecyclerView) page.findViewById(R.id.login_other_type_list)).getAdapter().getItemCount());

        page.findViewById(R.id.login_tourist_type).performClick();
        // With the agreement unticked, tourist login only shows a toast asking for it and sends no
        // result.
        assertEquals(Logger2.getStrings().getString("jh_login_yd_login"), ShadowToast.getTextOfLatestToast());
        assertNull(last("onLoginResult"));

        ((CheckBox) page.findViewById(R.id.login_check_box)).setChecked(true);
        page.findViewById(R.id.login_tourist_type).performClick();
        assertEquals("1", awaitGame("onLoginResult").get(1));
        // A successful login removes the main page.
        assertNull(shown("loading_main_tag"));
    }

    /** Logs in on the phone page from the login page that shows. */
    private void phonePageLogin(View mainPage) {
        ((CheckBox) mainPage.findViewById(R.id.login_check_box)).setChecked(true);
        mainPage.findViewById(R.id.login_phone_type).performClick();
        View page = shown("phone_login_tag");
        ((EditText) page.findViewById(R.id.login_account)).setText("5550100");
        // The get-code button makes the server print the code, which code() captures.
        String code = code(() -> page.findViewById(R.id.login_get_code).performClick());
        ((EditText) page.findViewById(R.id.login_code)).setText(code);
        page.findViewById(R.id.login_submit).performClick();

        assertEquals("1", awaitGame("onLoginResult").get(1));
        // The pages close after the result arrives, so this waits until both tags are gone.
        await(() -> shown("phone_login_tag") == null && shown("loading_main_tag") == null);
    }

    @Test
    public void phonePageLogsInWithTheCodeSent() {
        phonePageLogin(mainPage(false));
        assertEquals("5550100", LoginAccountStore.getInstance().getAccounts().get(0).getName());
    }

    @Test
    public void backKeyClosesTheLoginPageAndTheGameHearsTheCancel() {
        mainPage(false);
        // Idling first lets the page finish attaching before the key events. Down and up are both
        // sent, as a real press would be. Closing reports "0" to the game.
        shadowOf(Looper.getMainLooper()).idle();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(shown("loading_main_tag"));
        assertEquals("0", last("onLoginResult").get(1));
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() {
        TextView agreement = mainPage(false).findViewById(R.id.login_agreement);
        // Clicks each clickable span in order. The URLs are collected in the order the dialogs
        // were shown, so the terms page must open before the privacy page.
        for (ClickableSpan link : ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)) {
            link.onClick(agreement);
        }
        List<String> pages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            pages.add(shadowOf(first(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
        }
        assertEquals(Arrays.asList("file:///android_asset/login_terms.html", "file:///android_asset/login_privacy.html"), pages);
    }

    /**
     * The tests rely on the first child of each screen's root being its close control.
     */
    private void close(String tag) {
        ((ViewGroup) shown(tag)).getChildAt(0).performClick();
    }

    @Test
    public void loginStatusShowsLoggingSuccessAndFailure() {
        ui.showLoginState("0", listener);
        assertNotNull(text("jh_login_connecting"));
        // Kept so that its rotation can be compared after the status changes.
        View spinner = shown("login_status_tag").findViewById(10006);

        ui.showLoginState("1", listener);
        assertNotNull(text("jh_login_suc"));
        // After success, the rotation must stay the same over 800 ms of looper time, the status
        // screen must be gone and dismiss must have fired once.
        float angle = spinner.getRotation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(angle, spinner.getRotation(), 0f);
        assertNull(shown("login_status_tag"));
        assertEquals(1, dismissed);

        // The failure status stays until it is closed, and closing it brings the dismiss count to
        // two.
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

        // Logging in again from the notice signs in the same account, so the openId matches the
        // tourist login's.
        click("jh_re_login");
        assertNull(shown("login_offsite_tag"));
        assertEquals(openId, new org.json.JSONObject(awaitGame("onLoginResult").get(2)).getString("openId"));

        // The notice is closed three ways in turn: by the re-login button, by the close control
        // and by LoginTagManager.close with its tag.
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
        ui.showBindExistAccountDialog(callback);
        // Continuing with the bound account logs in and closes the conflict screen. The other
        // choice opens the main login page instead.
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
    public void userCentreListsTheAccountAndLogsOutThroughTheConfirmation() throws Exception {
        phoneLogin("5550100");
        ui.openUserCenter(callback);
        shadowOf(Looper.getMainLooper()).idle();
        // The account shows as 555****0100: the first three and last four digits of 5550100 with
        // **** between them.
        assertNotNull(find(root, "555****0100", TextView.class));

        click("jh_out_log");
        // This button closes the confirmation and leaves the user centre showing.
        click("jh_zx_check_can");
        assertNull(shown("login_out_tag"));
        assertTrue(shown("user_security_tag").isShown());

        click("jh_out_log");
        // The same key labels both the logout entry and the confirm button, so the two clicks open
        // the confirmation and then confirm it. Logout closes both screens and clears the token.
        click("jh_out_log");
        await(() -> shown("login_out_tag") == null);
        assertNull(shown("user_security_tag"));
        assertEquals("", LoginAccountStore.getInstance().getCachedToken());
    }

    @Test
    public void userCentreOpenedAsTheScreenFinishesShowsNothing() throws Exception {
        touristLogin();
        // The top activity is finished before the user centre opens, and the screen must then not
        // be shown.
        ActivityTracker.getTopActivity().finish();
        ui.openUserCenter(callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shown("user_security_tag"));
    }

    @Test
    public void aDeadCachedTokenAtStartIsDroppedAndTheNoticeOffersALogin() throws Exception {
        String token = touristLogin().getString("token");
        // the account logs in elsewhere, so the cached token stops working
        SdkManager.getInstance().request("/login", SdkManager.params("loginType", "atm", "token", token));

        // Login type 1 with the dead token reports onActiveDisconnect, clears the cached token and
        // brings up the expired-token notice.
        GameLoginManager.getInstance().login(1, null);
        awaitGame("onActiveDisconnect");
        assertEquals("", LoginAccountStore.getInstance().getCachedToken());
        await(() -> shown("login_offsite_tag") != null);
    }

    @Test
    public void switchingFromTheUserCentreShowsTheNewAccountThere() throws Exception {
        touristLogin();
        GameLoginManager.getInstance().openUserCenter();
        shadowOf(Looper.getMainLooper()).idle();
        // The bind entry opens the main login page over the user centre. After the phone login,
        // the user centre shows the new account, masked.
        click("jh_bind");
        GameEngine.clear();
        phonePageLogin(shown("loading_main_tag"));
        assertNotNull(find(root, "555****0100", TextView.class));
    }

    @Test
    public void closingTheUserCentreTellsTheGame() throws Exception {
        touristLogin();
        GameLoginManager.getInstance().openUserCenter();
        close("user_security_tag");
        assertNull(shown("user_security_tag"));
        // The game receives an onMessage whose JSON carries tag "8".
        assertEquals("8", new org.json.JSONObject(last("onMessage").get(1)).getString("tag"));
    }

    @Test
    public void deletionNoticeWaitsThenAsksForTheAgreementBeforeTheConfirmation() throws Exception {
        touristLogin();
        ui.openUserCenter(callback);
        click("jh_deletion_act");
        View notice = shown("Cancellation_out_tag");
        // Looked up by its numeric id. It must stay unclickable until 15 seconds of main-looper
        // time have passed.
        View next = notice.findViewById(100017);
        assertFalse(next.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertTrue(next.isClickable());

        next.performClick();
        // Pressing next without ticking the agreement only shows a toast. Once it is ticked, the
        // notice closes and the confirmation follows.
        assertEquals(Logger2.getStrings().getString("jh_zx_policy_gx"), ShadowToast.getTextOfLatestToast());
        first(notice, CheckBox.class).setChecked(true);
        next.performClick();
        assertNull(shown("Cancellation_out_tag"));

        click("jh_zx_check_conf");
        // Confirming deletion shows the success screen, closes the confirmation and leaves no
        // stored accounts.
        await(() -> shown("cancellation_success_tag") != null);
        assertNull(shown("Cancellation_Check_tag"));
        assertTrue(LoginAccountStore.getInstance().getAccounts().isEmpty());
    }

    @Test
    public void deletionNoticeShownAgainAfterClosingIsBuiltOnce() throws Exception {
        touristLogin();
        ui.openUserCenter(callback);
        click("jh_deletion_act");
        ViewGroup notice = (ViewGroup) shown("Cancellation_out_tag");
        // The child count is taken before closing, so showing the same view again must not build
        // its children a second time.
        int children = notice.getChildCount();
        close("Cancellation_out_tag");
        ((contract.LoginView) notice).show("");
        assertEquals(children, notice.getChildCount());
    }
}
