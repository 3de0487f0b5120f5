package app.stats;

import com.common.common.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import app.channel.AppLogger;
import convert.MapConverter;
import lifecycle.ActivityTracker;
import task.TaskExecutor;

/**
 * Uploads events to the analytics server, one request each, off the caller's thread. The server's
 * address is the system property analytics.server.url, or else the analytics_server_url setting.
 */
public class EventUploadHelper {

    private static final String TAG = "COM-EventUploadHelper";
    private static final ExecutorService executor = TaskExecutor.create(TAG);

    public static void onEvent(String eventId, HashMap<String, Object> params) {
        send("/upload", event(eventId, MapConverter.convert(params), System.currentTimeMillis()).toString());
    }

    static JSONObject event(String eventId, JSONObject properties, long time) {
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventId).put("time", time).put("properties", properties);
        } catch (JSONException e) {
            // the keys are not null, so this does not happen
        }
        return event;
    }

    /** POSTs the JSON body to the path on the analytics server. */
    static void send(String path, String body) {
        String url = System.getProperty("analytics.server.url",
                ActivityTracker.getContext().getString(R.string.analytics_server_url)) + path;
        executor.execute(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                AppLogger.debug(TAG, url + " -> " + connection.getResponseCode());
                connection.disconnect();
            } catch (Exception e) {
                AppLogger.warn(TAG, url + " failed: " + e);
            }
        });
    }
}
