package core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

import lifecycle.ActivityTracker;
import res.ResourceUtil;
import task.TaskExecutor;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The SDK's log, its worker and UI threads, the login screens' texts, and a small value memory.
 */
public class Logger2 {

    private static final Logger2 INSTANCE = new Logger2();
    private static final Strings STRINGS = new Strings();

    private static final ExecutorService WORKER = TaskExecutor.create("sdk-worker");

    private final Map<String, String> values = new HashMap<>();
    private String lastKey = "";

    public static Logger2 getInstance() {
        return INSTANCE;
    }

    public static Strings getStrings() {
        return STRINGS;
    }

    public static void log(String msg) {
        Log.d("GameSdk", msg);
    }

    public static void runOnThread(Runnable runnable) {
        WORKER.execute(runnable);
    }

    /** Runs at once on the UI thread, or else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public synchronized String getValue(String key) {
        lastKey = key;
        return values.get(key);
    }

    /** Keeps the value under the key read last. */
    public synchronized void setValue(String value) {
        values.put(lastKey, value);
    }

    /**
     * The login screens' texts (string resources), text sizes in sp (dimen resources) and toasts,
     * by key.
     */
    public static class Strings {

        /** The text of the key, or "" when there is none. */
        public String getString(String key) {
            int id = ResourceUtil.getIdentifier("string", key);
            return id == 0 ? "" : ActivityTracker.getContext().getString(id);
        }

        public float getDimension(String key) {
            TypedValue value = new TypedValue();
            ActivityTracker.getContext().getResources().getValue(ResourceUtil.getIdentifier("dimen", key), value, true);
            return TypedValue.complexToFloat(value.data);
        }

        /** A phone number or e-mail address with its middle hidden. */
        public String maskName(String name) {
            if (name == null || name.length() < 7) {
                return name;
            }
            return name.substring(0, 3) + "****" + name.substring(name.length() - 4);
        }

        public void showToast(String text) {
            Toast.makeText(ActivityTracker.getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
