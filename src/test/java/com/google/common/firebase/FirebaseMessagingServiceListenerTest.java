/*
 * Delivers Firebase messaging intents as Android would: it resolves the service that the manifest
 * declares for the event and runs its start command. It then checks what reaches a local analytics
 * server and what the service logs. A message's extras become a push_message event whose
 * properties carry them. A token intent is only logged at debug level, and an intent with no
 * extras logs an error and sends nothing. Each test starts a fresh analytics server, points the
 * analytics URL property at it and clears that property afterwards.
 */
package com.google.common.firebase;

import static app.onlineconfig.OnlineConfigRestart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import analyticsserver.AnalyticsServer;
import app.stats.UserPropertyProvider;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceListenerTest {

    private AnalyticsServer analytics;

    @Before
    public void startServer() throws Exception {
        UserPropertyProvider.flush();
        analytics = AnalyticsServer.start(0);
        System.setProperty("analytics.server.url", analytics.url());
    }

    @After
    public void stopServer() {
        analytics.stop();
        System.clearProperty("analytics.server.url");
    }

    /** Android starts the service that the manifest declares for the messaging event. */
    private static void deliver(Intent intent) throws Exception {
        List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(intent, 0);
        // Exactly one service must answer the action within this package. None or several fail
        // here, before any service is started.
        assertEquals(1, services.size());
        Class<?> service = Class.forName(services.get(0).serviceInfo.name);
        // Creates the service with the intent, then calls its start command with flags 0 and start
        // id 1.
        Robolectric.buildService(service.asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
        UserPropertyProvider.flush();
    }

    private static Intent messagingEvent() {
        return new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    private static String log(String level) {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseMessagingServiceListener")) {
            // Any level other than "E" is matched as debug. Matching messages are joined with no
            // separator, so two entries would read as one string.
            if (item.type == (level.equals("E") ? android.util.Log.ERROR : android.util.Log.DEBUG)) {
                lines.append(item.msg);
            }
        }
        return lines.toString();
    }

    @Test
    public void aMessageReachesTheStatisticsWithItsData() throws Exception {
        deliver(messagingEvent().putExtra("message_id", "m1").putExtra("campaign", "spring"));
        await(() -> !analytics.events().isEmpty());
        JSONObject event = analytics.events().get(0);
        assertEquals("push_message", event.getString("event"));
        assertEquals("spring", event.getJSONObject("properties").getString("campaign"));
        assertEquals("m1", event.getJSONObject("properties").getString("message_id"));
    }

    @Test
    public void aNewTokenIsOnlyLoggedAndAFailedReportIsCaughtAndLogged() throws Exception {
        deliver(messagingEvent().putExtra("token", "t-42"));
        assertEquals("==token==t-42", log("D"));
        // a message that carries no data cannot be reported; the failure stays in the service
        deliver(messagingEvent());
        assertEquals("onMessageReceived error", log("E"));
        // An absent event cannot be awaited, so the test allows 300 ms for a late one before it
        // asserts that none arrived.
        Thread.sleep(300);
        assertTrue(analytics.events().isEmpty());
    }
}
