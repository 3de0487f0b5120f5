/*
 * Tests how GameCallback hands a tag and payload to the game: a game app gets them as separate
 * arguments of onGameCallback, while other apps get a single onMessage carrying a JSON object of
 * tag and data. GameEngine records each call as a list of the method name followed by its
 * arguments.
 */
package app.gamecallback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.common.common.AppType;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import engine.GameEngine;

@RunWith(RobolectricTestRunner.class)
public class GameCallbackTest {

    @Before
    public void reset() {
        // Dropping the singleton means each test's getInstance builds a new one after that test's
        // meta-data is set; the engine's record is emptied too.
        GameCallback.instance = null;
        GameEngine.clear();
    }

    private static List<String> last() {
        List<List<String>> received = GameEngine.received();
        // The newest call the game got.
        return received.get(received.size() - 1);
    }

    /** The payload that the game got in the last one-message callback, with its tag checked. */
    private static JSONObject lastMessageData(String tag) throws Exception {
        assertEquals("onMessage", last().get(0));
        JSONObject message = new JSONObject(last().get(1));
        assertEquals(tag, message.getString("tag"));
        return message.getJSONObject("data");
    }

    @Test
    public void aGameAppGetsTheTagBesideThePayload() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("APP_TYPE", AppType.C_GAME_APP);
        GameCallback.getInstance().onlineParamLoadStateCallback(2);
        // Tag 83 and the payload {"code":2} arrive as two separate string arguments.
        assertEquals(Arrays.asList("onGameCallback", "83", "{\"code\":2}"), last());
        // tag 4 carries no payload (null)
        GameCallback.getInstance().serverNoUiLoginTokenInvalidCallback();
        // A missing payload reaches the game as an empty string.
        assertEquals(Arrays.asList("onGameCallback", "4", ""), last());
    }

    @Test
    public void otherAppsGetTheTagAndPayloadAsOneMessage() throws Exception {
        GameCallback.getInstance().onlineParamLoadStateCallback(2);
        assertEquals(2, lastMessageData("83").getInt("code"));
    }

    @Test
    public void aLocationReachesTheGameWithLatitudeUnderLat() throws Exception {
        // Longitude -118.25 comes before latitude 34.05 in the call, yet each one lands under its
        // own key.
        GameCallback.getInstance().locationCallback2(1, "US", "CA", "LA", "90001", -118.25, 34.05);
        JSONObject data = lastMessageData("63");
        assertEquals(34.05, data.getDouble("lat"), 0);
        assertEquals(-118.25, data.getDouble("lng"), 0);
    }
}
