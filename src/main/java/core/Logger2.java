package core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's log, its worker and UI threads, and a small value memory.
 */
public class Logger2 {

    private static final Logger2 INSTANCE = new Logger2();

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "sdk-worker");
        thread.setDaemon(true);
        return thread;
    });

    private final Map<String, String> values = new HashMap<>();
    private String lastKey = "";

    public static Logger2 getInstance() {
        return INSTANCE;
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
}
