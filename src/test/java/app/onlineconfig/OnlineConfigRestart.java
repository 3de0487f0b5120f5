package app.onlineconfig;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import engine.GameEngine;

/** Test help: the online config as after a restart of the app, and waiting for what runs off the UI thread. */
public final class OnlineConfigRestart {

    /**
     * Stops the online config, waits for a fetch under way to end, and forgets it, as a new process
     * would; the cache on disk stays.
     */
    public static void restart() {
        OnlineConfigManager.getInstance().stop();
        awaitFetchEnd();
        try {
            Field instance = OnlineConfigManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for a fetch under way to end. */
    public static void awaitFetchEnd() {
        OnlineTaskScheduler scheduler = (OnlineTaskScheduler) field(field(OnlineConfigManager.getInstance(), "fetcher"), "scheduler");
        await(() -> !scheduler.isExecuting());
    }

    private static Object field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 250; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    /** Lets the clock run on, so that what is due in that time happens. */
    public static void advance(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** The load states that the game got (callback tag 83, one message each), in order. */
    public static String loadStates() {
        StringBuilder codes = new StringBuilder();
        for (List<String> message : GameEngine.received()) {
            if (message.get(0).equals("onMessage") && message.get(1).contains("\"tag\":\"83\"")) {
                try {
                    codes.append(new JSONObject(message.get(1)).getJSONObject("data").getInt("code"));
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return codes.toString();
    }
}
