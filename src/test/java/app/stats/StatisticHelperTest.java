/*
 * Tests how StatisticHelper routes each event to the analytics server's /track and /upload paths
 * and to AppsFlyer, going by its flag argument and att param; also covers the event filter, the
 * online flush list and the online-time events. AnalyticsServer records each event with its path,
 * and since events are sent later, tests flush or advance the clock and then await.
 */
package app.stats;

import static app.onlineconfig.OnlineConfigRestart.advance;
import static app.onlineconfig.OnlineConfigRestart.await;
import static app.onlineconfig.OnlineConfigRestart.restart;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonParser;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import analyticsserver.AnalyticsServer;
import app.crypto.XorCodec;
import app.onlineconfig.OnlineConfigManager;
import appsflyer.AppsFlyer;
import configserver.ConfigServer;
import tiktok.TikTokBusiness;

@RunWith(RobolectricTestRunner.class)
public class StatisticHelperTest {

    private AnalyticsServer analytics;

    @Before
    public void startServer() throws Exception {
        // Flushes what an earlier test left queued before this test's server starts recording.
        UserPropertyProvider.flush();
        analytics = AnalyticsServer.start(0);
        System.setProperty("analytics.server.url", analytics.url());
        AppsFlyer.clear();
        TikTokBusiness.getInstance().clear();
    }

    @After
    public void stopServer() {
        // The filter lives in a singleton, so it is cleared for the tests that follow.
        EventFilterManager.getInstance().setEventFilter(null);
        analytics.stop();
        System.clearProperty("analytics.server.url");
    }

    private static HashMap<String, Object> params(Object... keysAndValues) {
        HashMap<String, Object> params = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            params.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return params;
    }

    /** The events that reached the analytics server at the path, by name. */
    private List<String> received(String path) {
        List<String> names = new ArrayList<>();
        for (JSONObject event : analytics.events()) {
            if (path.equals(event.optString("path"))) {
                names.add(event.optString("event"));
            }
        }
        return names;
    }

    @Test
    public void anEventGoesWhereItsFlagsSay() throws Exception {
        // Flag 1 goes to /track only; flag 3 with att goes to AppsFlyer only; flag 4 with att,
        // here the string "1", goes to /upload; flag 4 without att goes nowhere; with no flag and
        // att set, an event goes to all three.
        StatisticHelper.reportEvent("tracked", params("k", 1), 1);
        StatisticHelper.reportEvent("to_appsflyer", params("att", true, "k", 3), 3);
        StatisticHelper.reportEvent("uploaded", params("att", "1", "k", 4), 4);
        StatisticHelper.reportEvent("not_attributed", params("k", 4), 4);
        StatisticHelper.reportEvent("everywhere", params("att", true));
        advance(Duration.ofSeconds(10));
        await(() -> received("/track").size() == 2 && received("/upload").size() == 2);

        assertEquals("[tracked, everywhere]", received("/track").toString());
        assertEquals("[uploaded, everywhere]", received("/upload").toString());
        // att itself is not passed on, so everywhere reaches AppsFlyer with an empty map.
        assertEquals("[onEvent to_appsflyer {k=3}, onEvent everywhere {}]", AppsFlyer.received().toString());
        for (JSONObject event : analytics.events()) {
            if (event.getString("event").equals("tracked")) {
                // The properties keep k as the number that was passed.
                assertEquals(1, event.getJSONObject("properties").getInt("k"));
            }
        }
    }

    @Test
    public void filteredEventsAndBadJsonGoNowhere() {
        EventFilterManager.getInstance().setEventFilter(JsonParser.parseString("[\"debug_event\"]"));
        // Being in the filter, debug_event goes nowhere even with att set.
        StatisticHelper.reportEvent("debug_event", params("att", true));
        // The truncated JSON is dropped; only good_json arrives, and flush sends it without
        // waiting on the clock.
        StatisticHelper.reportJsonEvent("bad_json", "{\"k\":", 1);
        StatisticHelper.reportJsonEvent("good_json", "{\"k\":2}", 1);
        UserPropertyProvider.flush();
        await(() -> !received("/track").isEmpty());

        assertEquals("[good_json]", received("/track").toString());
        assertEquals("[]", received("/upload").toString());
        assertEquals("[]", AppsFlyer.received().toString());
    }

    @Test
    public void anEventInTheOnlineFlushListIsSentAtOnce() throws Exception {
        ConfigServer config = ConfigServer.start(0, new File("stubs/configserver"));
        // The flush-list param's name, decoded at run time with XorCodec from these bytes and a
        // one-byte key.
        String flushListKey = XorCodec.xorDecode(new byte[]{(byte) 0x87, (byte) 0x81, (byte) 0x97, (byte) 0xbc, (byte) 0x85, (byte) 0x8f, (byte) 0x96, (byte) 0x90, (byte) 0x8b, (byte) 0xbc, (byte) 0x86, (byte) 0x95, (byte) 0x86, (byte) 0x8d, (byte) 0x97, (byte) 0x90}, new byte[]{(byte) 0xe3});
        // The names are split by a full-width comma and a space, yet level_up must still be
        // recognised below.
        config.putParam(flushListKey, "purchase， level_up");
        System.setProperty("config.server.url", config.url());
        try {
            restart();
            OnlineConfigManager.getInstance().refresh();
            await(OnlineConfigManager.getInstance()::hasConfig);
            Field flushEvents = StatisticHelper.class.getDeclaredField("flushEvents");
            flushEvents.setAccessible(true);
            // StatisticHelper keeps flushEvents in a static field that the restart does not touch,
            // so it is cleared after the new config is in.
            flushEvents.set(null, null);

            StatisticHelper.reportEvent("waits", params(), 1);
            Thread.sleep(300);
            // A flag-1 event that is not in the list stays queued: after 300 ms nothing has
            // reached /track.
            assertEquals("[]", received("/track").toString());
            StatisticHelper.reportEvent("level_up", params(), 1);
            // level_up is in the list, so it is sent at once and takes the queued waits with it,
            // making two events.
            await(() -> received("/track").size() == 2);
        } finally {
            restart();
            config.stop();
            System.clearProperty("config.server.url");
        }
    }

    @Test
    public void onlineTimeGivesAppRunEachMinuteAndEachLevelOnce() {
        Robolectric.buildActivity(Activity.class).setup();
        advance(Duration.ofMinutes(1));
        assertEquals("[1]", TikTokBusiness.getInstance().appRunLevels().toString());
        advance(Duration.ofMinutes(4));
        // Level 1 comes after one minute and level 2 after five, and each is reported to
        // TikTokBusiness and AppsFlyer once.
        assertEquals("[1, 2]", TikTokBusiness.getInstance().appRunLevels().toString());
        assertEquals("[onEventOnLineTimeNum 1, onEventOnLineTimeNum 2]", AppsFlyer.received().toString());

        UserPropertyProvider.flush();
        await(() -> received("/track").size() == 7);
        // Each minute brings an app_run, five in all, and each level brings an app_run_level, the
        // only event that also goes to /upload.
        assertEquals("[app_run, app_run_level, app_run, app_run, app_run, app_run, app_run_level]", received("/track").toString());
        assertEquals("[app_run_level, app_run_level]", received("/upload").toString());
    }

    @Test
    public void noOnlineTimeWhileNoActivityIsResumed() {
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup().pause().stop();
        // Six minutes with the activity stopped count for nothing, and once it is resumed, one
        // minute gives level 1.
        advance(Duration.ofMinutes(6));
        assertEquals("[]", TikTokBusiness.getInstance().appRunLevels().toString());

        activity.start().resume();
        advance(Duration.ofMinutes(1));
        assertEquals("[1]", TikTokBusiness.getInstance().appRunLevels().toString());
    }
}
