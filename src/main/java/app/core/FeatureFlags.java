/*
 * Reads typed feature flags from the application's manifest meta-data through the context that
 * ActivityTracker holds. Each getter falls back to the caller's default when there is no context,
 * no meta-data or no such key.
 */
package app.core;

import android.content.Context;
import android.os.Bundle;

import app.appinfo.ApplicationInfoUtil;
import lifecycle.ActivityTracker;

/**
 * The app's feature flags: the meta-data values of the application in its manifest.
 */
public class FeatureFlags {

    /**
     * Looks the meta-data up again on each call.
     */
    private static Object get(String key) {
        Context context = ActivityTracker.getContext();
        if (context == null) {
            return null;
        }
        Bundle metaData = ApplicationInfoUtil.getApplicationInfo(context).metaData;
        return metaData == null ? null : metaData.get(key);
    }

    public static String getString(String key, String defaultValue) {
        Object value = get(key);
        return value == null ? defaultValue : String.valueOf(value).trim();
    }

    /**
     * A Boolean value is returned as it is. Any other value is parsed as trimmed text, so only
     * "true" in any case gives true, and "1" gives false.
     */
    public static boolean getBoolean(String key, boolean defaultValue) {
        Object value = get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value == null ? defaultValue : Boolean.parseBoolean(String.valueOf(value).trim());
    }
}
