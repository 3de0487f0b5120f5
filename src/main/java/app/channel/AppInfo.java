package app.channel;

import android.content.Context;

import lifecycle.ActivityTracker;

/**
 * The app's versions and the platform it runs on.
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

    /** The platform the SDK runs on; its type name keys the test-mode marker files. */
    public static final Platform platform = new Platform();

    public static class Platform {
        public final PlatformType type = new PlatformType("android");
    }

    public static class PlatformType {
        public final String name;

        PlatformType(String name) {
            this.name = name;
        }
    }
}
