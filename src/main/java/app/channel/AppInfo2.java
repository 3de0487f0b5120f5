package app.channel;

import android.content.Context;

/**
 * App facts as ChannelUtil and UnionIdUtils read them; the nested classes hand on to the
 * project's one activity tracker and one feature-flag class.
 */
public class AppInfo2 {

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

    public static class ActivityTracker {

        public static String getAppType() {
            return lifecycle.ActivityTracker.getAppType();
        }

        public static Context getContext() {
            return lifecycle.ActivityTracker.getContext();
        }
    }

    public static class FeatureFlags {

        public static String getString(String key, String defaultValue) {
            return app.core.FeatureFlags.getString(key, defaultValue);
        }

        public static boolean getBoolean(String key, boolean defaultValue) {
            return app.core.FeatureFlags.getBoolean(key, defaultValue);
        }
    }
}
