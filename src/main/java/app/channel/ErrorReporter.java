/*
 * Writes an SDK message to the Android log through one shared instance, at error level when
 * isError is set and at warning level otherwise.
 */
package app.channel;

import android.content.Context;
import android.util.Log;

/**
 * Reports an error of the SDK to the log.
 */
public class ErrorReporter {

    private static final ErrorReporter instance = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return instance;
    }

    /**
     * The context is not read, and every report goes under the fixed COM-ErrorReporter tag.
     */
    public void report(Context context, String message, boolean isError) {
        if (isError) {
            Log.e("COM-ErrorReporter", message);
        } else {
            Log.w("COM-ErrorReporter", message);
        }
    }
}
