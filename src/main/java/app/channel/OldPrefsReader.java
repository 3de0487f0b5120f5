package app.channel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the values an old version of the app kept in the default preferences.
 */
public class OldPrefsReader {

    private final SharedPreferences prefs;

    private OldPrefsReader(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static OldPrefsReader getInstance(Context context) {
        return new OldPrefsReader(context);
    }

    public int getInt(String key, int defaultValue) {
        try {
            return prefs.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }
}
