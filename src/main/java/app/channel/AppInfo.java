package app.channel;

import android.content.Context;

import lifecycle.ActivityTracker;

/**
 * The app's versions.
 */
public class AppInfo {

    private static final AppInfo instance = new AppInfo();

    public static AppInfo getInstance() {
        return instance;
    }

    /** The app version that a config request is made with. */
    public String getRequestVersion(Context context) {
        return ActivityTracker.getVersionName(context);
    }
}
