/*
 * Reads and writes typed values in the private preferences file common_prefs. The context-taking
 * methods use the given context; the key-only overloads pass ActivityTracker's context to them.
 * Writes use apply, so the disk write is queued, but reads in the same process see the new value
 * at once. The tag methods use a separate file named by the tag.
 */
package com.common.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import lifecycle.ActivityTracker;

/**
 * The SDK's saved values. Without a context it uses the application's. Reading a key that holds
 * a value of another type gives the default.
 */
public class SharedPreferencesUtil {

    /**
     * Every method except the tag ones opens this single file, so all their callers share one key
     * space.
     */
    private static final String NAME = "common_prefs";
    private static final SharedPreferencesUtil instance = new SharedPreferencesUtil();

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * SharedPreferences throws ClassCastException for a key stored as another type; that is caught
     * and the default returned. E.g. a key holding the string "5" read with getInt gives
     * defaultValue, not 5.
     */
    public int getInt(Context context, String key, int defaultValue) {
        try {
            return prefs(context).getInt(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public String getString(Context context, String key, String defaultValue) {
        try {
            return prefs(context).getString(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public void setString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * SharedPreferences treats ints and longs as different types, so a value saved with setInt and
     * read here gives defaultValue.
     */
    public long getLong(Context context, String key, long defaultValue) {
        try {
            return prefs(context).getLong(key, defaultValue);
        } catch (ClassCastException e) {
            return defaultValue;
        }
    }

    public void setLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /**
     * The key-only overloads need ActivityTracker.getContext() to return a usable context when
     * they run.
     */
    public String getString(String key, String defaultValue) {
        return getString(ActivityTracker.getContext(), key, defaultValue);
    }

    public void setString(String key, String value) {
        setString(ActivityTracker.getContext(), key, value);
    }

    /** A value in the preferences file named by the tag. */
    public String getStringWithTag(String tag, String key, String defaultValue) {
        // This reads from the file named by tag instead of common_prefs, so the same key in the
        // two files holds separate values.
        return ActivityTracker.getContext().getSharedPreferences(tag, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public void setStringWithTag(String tag, String key, String value) {
        ActivityTracker.getContext().getSharedPreferences(tag, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return getInt(ActivityTracker.getContext(), key, defaultValue);
    }

    public void setInt(String key, int value) {
        setInt(ActivityTracker.getContext(), key, value);
    }

    public long getLong(String key, long defaultValue) {
        return getLong(ActivityTracker.getContext(), key, defaultValue);
    }

    public void setLong(String key, long value) {
        setLong(ActivityTracker.getContext(), key, value);
    }
}
