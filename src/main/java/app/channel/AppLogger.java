package app.channel;

import android.util.Log;

/**
 * The SDK's log.
 */
public class AppLogger {

    private static final String TAG = "COM-AppLogger";

    /** Debug mode: extra logs, and the channel test-mode marker files are looked for. */
    public static boolean debugEnabled;
    /** Logs each statistics event. */
    public static boolean enabled;
    /** Where the channel test-mode marker files lie; empty for the default under external storage. */
    public static String testModelPath;

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static boolean isDebug() {
        return debugEnabled;
    }

    public static boolean isVerbose() {
        return debugEnabled;
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
