/*
 * Drives game login against a local account server and reads what the game is told from the
 * messages GameEngine records. Each message is a list that starts with the callback method's name.
 * touristLogin, awaitGame and last are public static so that the login screen tests can reuse
 * them. The tests cover tourist and cached-token login, a refused code, logout and unregister
 * results, per-key user data, an unsupported login type, and a session whose token stops working.
 * Before each test a new server starts and GameEngine's record is cleared.
 */
package game.login;

import static app.onlineconfig.OnlineConfigRestart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;
import callback.GameCallback;
import engine.GameEngine;
import login.LoginAccountStore;
import login.LoginProcessor;
import sdk.SdkManager;

@RunWith(RobolectricTestRunner.class)
public class GameLoginManagerTest {

    private AccountServer server;
    /**
     * The store comes from getInstance and is read after each flow to check what the login kept.
     */
    private final LoginAccountStore store = LoginAccountStore.getInstance();

    @Before
    public void startServer() throws Exception {
        server = AccountServer.start(0);
        System.setProperty("account.server.url", server.url());
        GameEngine.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Waits for the message that the game receives last under the method, running the UI thread meanwhile. */
    public static List<String> awaitGame(String method) {
        await(() -> last(method) != null);
        return last(method);
    }

    /**
     * Keeps the last recorded message whose first element matches, so a later call of the same
     * method wins. It returns null when none matches, which lets callers assert that nothing was
     * sent.
     */
    public static List<String> last(String method) {
        List<String> found = null;
        for (List<String> message : GameEngine.received()) {
            if (message.get(0).equals(method)) {
                found = message;
            }
        }
        return found;
    }

    /** Logs in as a tourist, as the game does, and returns the user info that the game receives. */
    public static JSONObject touristLogin() throws Exception {
        // Clearing first makes awaitGame return this login's result and not one left by an earlier
        // step. The result reads method, then "1" for success, then the user JSON.
        GameEngine.clear();
        GameLoginManager.getInstance().login(0, "0");
        List<String> result = awaitGame("onLoginResult");
        assertEquals("1", result.get(1));
        return new JSONObject(result.get(2));
    }

    private static List<Boolean> results(GameCallback callback) {
        List<Boolean> results = new ArrayList<>();
        // Each result the callback reports is appended in order, so tests can wait on the list's
        // size.
        callback.setResultListener(results::add);
        return results;
    }

    @Test
    public void touristLoginGivesTheGameItsUserAndKeepsTheAccount() throws Exception {
        JSONObject user = touristLogin();

        assertEquals(1, store.getLoginStatus());
        assertEquals(user.getString("token"), store.getCachedToken());
        assertEquals(user.getString("openId"), store.getAccounts().get(0).getOpenId());
    }

    @Test
    public void autoLoginUsesTheCachedToken() throws Exception {
        JSONObject user = touristLogin();

        GameEngine.clear();
        // A second login with type 1 and no token argument must give the same openId. The store
        // then holds a different token from the first login's.
        GameLoginManager.getInstance().login(1, null);
        JSONObject again = new JSONObject(awaitGame("onLoginResult").get(2));

        assertEquals(user.getString("openId"), again.getString("openId"));
        assertNotEquals(user.getString("token"), store.getCachedToken());
    }

    @Test
    public void refusedLoginGivesTheGameTheServersMessage() {
        // This call goes through LoginProcessor, not GameLoginManager, yet GameLoginCallback still
        // gives the game the method, "0" and the server's text.
        LoginProcessor.getInstance().loginWithCredentials("phone", "5550100", "000000", new GameLoginCallback());

        assertEquals(Arrays.asList("onLoginResult", "0", "wrong verification code"), awaitGame("onLoginResult"));
        assertEquals("", store.getCachedToken());
    }

    @Test
    public void logoutAndUnregisterClearTheStoreAndReport() throws Exception {
        touristLogin();
        GameCallback callback = new GameLoginCallback();
        List<Boolean> results = results(callback);
        LoginProcessor.getInstance().logout(callback);
        // The first logout reports true. A second one, with nobody logged in, reports false, so
        // the list grows to two entries.
        await(() -> results.size() == 1);
        assertEquals(Arrays.asList(true), results);
        assertEquals(0, store.getLoginStatus());
        assertTrue(store.getAccounts().isEmpty());

        LoginProcessor.getInstance().logout(callback);
        await(() -> results.size() == 2);
        assertEquals(false, results.get(1));

        touristLogin();
        // Unregistering needs a live session, so the tourist login above comes first.
        LoginProcessor.getInstance().unregister(callback);
        await(() -> results.size() == 3);
        assertEquals(true, results.get(2));
        assertEquals("", store.getCachedToken());
    }

    @Test
    public void userDataComesBackByKey() throws Exception {
        touristLogin();
        GameLoginManager.getInstance().uploadUserData("level", "7");
        assertEquals(Arrays.asList("onUploadUserDataResult", "1", "level"), awaitGame("onUploadUserDataResult"));

        GameLoginManager.getInstance().downloadUserData("level");
        assertEquals(Arrays.asList("onDownloadUserDataResult", "1", "level", "7"), awaitGame("onDownloadUserDataResult"));

        GameEngine.clear();
        GameLoginManager.getInstance().downloadUserData("coins");
        // A key that was never uploaded comes back with "0" and an empty value.
        assertEquals(Arrays.asList("onDownloadUserDataResult", "0", "coins", ""), awaitGame("onDownloadUserDataResult"));
    }

    @Test
    public void unsupportedLoginTypeFails() {
        GameLoginManager.getInstance().login(5, null);

        // There is no await, so the failure must already be recorded when login returns.
        assertEquals(Arrays.asList("onLoginResult", "0", "不支持的登录类型"), last("onLoginResult"));
    }

    @Test
    public void kickedOfflineClearsTheStoreAndTellsTheGame() throws Exception {
        String token = touristLogin().getString("token");
        // the account logs in elsewhere, so this session's token stops working
        SdkManager.getInstance().request("/login", SdkManager.params("loginType", "atm", "token", token));

        GameLoginManager.getInstance().uploadUserData("level", "8");

        // The upload meets the dead token. The game gets onPassiveDisconnect and a failed upload
        // result, and the store drops the token.
        awaitGame("onPassiveDisconnect");
        assertEquals("0", awaitGame("onUploadUserDataResult").get(1));
        assertEquals("", store.getCachedToken());
    }
}
