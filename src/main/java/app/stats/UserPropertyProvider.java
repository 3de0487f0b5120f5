package app.stats;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's analytics: tracked events wait in a batch that goes to the analytics server ten
 * seconds after its first event, or at once on flush().
 */
public class UserPropertyProvider {

    private static final long BATCH_DELAY_MILLIS = 10000;

    private static final Map<String, Object> userProperties = new HashMap<>();
    private static JSONArray batch = new JSONArray();
    private static Handler handler;

    public static void init(Context context) {
        handler = new Handler(Looper.getMainLooper());
    }

    public static synchronized void track(String eventId, JSONObject properties, Date date) {
        long time = date == null ? System.currentTimeMillis() : date.getTime();
        batch.put(EventUploadHelper.event(eventId, properties, time));
        if (batch.length() == 1 && handler != null) {
            handler.postDelayed(UserPropertyProvider::flush, BATCH_DELAY_MILLIS);
        }
    }

    public static void flush() {
        JSONArray events;
        synchronized (UserPropertyProvider.class) {
            if (batch.length() == 0) {
                return;
            }
            events = batch;
            batch = new JSONArray();
        }
        EventUploadHelper.send("/track", events.toString());
    }

    /** The user properties that the game set through the analytics SDK (none set in this SDK). */
    public static synchronized Map<String, Object> getUserProperties() {
        return new HashMap<>(userProperties);
    }
}
