/*
 * Tests OnlineConfigManager against a local ConfigServer that answers from stubs/configserver: the
 * config is fetched and cached on disk, kept when the answer is the same, filled from OSS files,
 * and retried every five seconds. OnlineConfigRestart.restart() acts as a new process would, while
 * await and advance let the background fetch and the main looper's timers run.
 */
package app.onlineconfig;

import static app.onlineconfig.OnlineConfigRestart.advance;
import static app.onlineconfig.OnlineConfigRestart.await;
import static app.onlineconfig.OnlineConfigRestart.awaitFetchEnd;
import static app.onlineconfig.OnlineConfigRestart.loadStates;
import static app.onlineconfig.OnlineConfigRestart.restart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.gamecallback.GameCallback;
import appsflyer.AppsFlyer;
import app.stats.StatisticHelper;
import configserver.ConfigServer;
import engine.GameEngine;

@RunWith(RobolectricTestRunner.class)
public class OnlineConfigManagerTest {

    private ConfigServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the server pick a free port, and config.server.url points the manager at it.
        restart();
        server = ConfigServer.start(0, new File("stubs/configserver"));
        System.setProperty("config.server.url", server.url());
        GameCallback.instance = null;
        GameEngine.clear();
    }

    @After
    public void stopServer() {
        // restart waits for any fetch under way, so no fetch is still running when the server
        // stops.
        restart();
        server.stop();
        System.clearProperty("config.server.url");
    }

    private static OnlineConfigManager config() {
        return OnlineConfigManager.getInstance();
    }

    private static void refreshAndWait() {
        config().refresh();
        await(config()::hasConfig);
    }

    @Test
    public void refreshFetchesAndCachesTheConfigForLaterRuns() {
        refreshAndWait();
        assertEquals("100", config().getValue("daily_reward"));
        assertEquals("", config().getValue("no_such_param"));

        server.stop();
        restart();
        // The server is down and the manager rebuilt, so this value comes from the cache on disk.
        assertEquals("100", config().getValue("daily_reward"));
    }

    @Test
    public void aSameAnswerKeepsTheCachedConfig() throws Exception {
        refreshAndWait();
        restart();
        refreshAndWait();
        assertEquals(2, server.requests().size());
        // The second request carries the whole cached raw config as cache_code; the same answer
        // leaves the cache, including the OSS-filled level_table, in place.
        assertEquals(config().getRawConfig(), server.requests().get(1).getString("cache_code"));
        assertEquals("100", config().getValue("daily_reward"));
        assertEquals("{\"levels\":[1,5,10]}", config().getValue("level_table").trim());
    }

    @Test
    public void ossFilesAreDownloadedDecryptedAndFillTheirParams() {
        refreshAndWait();
        assertEquals("{\"levels\":[1,5,10]}", config().getValue("level_table").trim());
        // the event filter comes from its OSS file's content: the event it names goes nowhere
        AppsFlyer.clear();
        // debug_event is named in the filter file, so only other_event reaches
        // AppsFlyer.received(), and without its att param.
        StatisticHelper.reportEvent("debug_event", attributed(), 3);
        StatisticHelper.reportEvent("other_event", attributed(), 3);
        assertEquals("[onEvent other_event {}]", AppsFlyer.received().toString());
    }

    private static HashMap<String, Object> attributed() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("att", true);
        return params;
    }

    @Test
    public void listenersAndTheGameAreToldTheLoadStateOnceTheGameIsReady() {
        int[] told = new int[1];
        config().addConfigSuccessListener(() -> told[0]++);
        refreshAndWait();
        await(() -> told[0] == 1);
        // The listener hears once the config is in, but the game hears nothing until
        // notifyInitialized, which gives it state 1.
        assertEquals("", loadStates());
        config().notifyInitialized();
        assertEquals("1", loadStates());
    }

    @Test
    public void aFailingServerIsRetriedEveryFiveSecondsThenGivenUp() {
        // One failure: the second request, five seconds later, succeeds.
        server.failNext(1);
        config().refresh();
        await(() -> server.requests().size() == 1);
        awaitFetchEnd();
        assertFalse(config().hasConfig());
        advance(Duration.ofSeconds(5));
        await(config()::hasConfig);
        assertEquals(2, server.requests().size());

        restart();
        int[] told = new int[1];
        config().addConfigSuccessListener(() -> told[0]++);
        config().notifyInitialized();
        // notifyInitialized comes first, so the final state reaches the game at once; ten failures
        // fill requests 3 to 12, each followed by the five-second wait.
        server.failNext(10);
        config().refresh();
        for (int i = 3; i <= 12; i++) {
            int sent = i;
            await(() -> server.requests().size() == sent);
            awaitFetchEnd();
            advance(Duration.ofSeconds(5));
        }
        await(() -> !loadStates().isEmpty());
        // After the tenth failure the manager gives up: the game gets state 0 and the listener is
        // never told.
        assertEquals("0", loadStates());
        assertEquals(0, told[0]);
        assertFalse(config().hasConfig());
    }

    @Test
    public void theRemainingCacheTimeRunsDown() {
        refreshAndWait();
        long remaining = config().getLastUpdateTime();
        // The cache time left is at most 1800000 ms, which is 30 minutes; one minute later it is
        // 60000 ms less.
        assertTrue(remaining > 0 && remaining <= 1800000);
        advance(Duration.ofMinutes(1));
        assertEquals(remaining - 60000, config().getLastUpdateTime());
    }

    @Test
    public void retryCountsNeedNoAbConfigFirst() {
        OnlineConfigCache cache = new OnlineConfigCache();
        // A new cache with no AB config gives 0 for an unset retry count and parses the stored "2"
        // as 2.
        assertEquals(0, cache.getRetryCount("daily_reward"));
        cache.setRetryCount("daily_reward", "2");
        assertEquals(2, cache.getRetryCount("daily_reward"));
    }
}
