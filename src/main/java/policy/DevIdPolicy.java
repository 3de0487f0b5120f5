package policy;

import app.core.FeatureFlags;

/**
 * Whether the device id may be sent: the app's meta-data DEV_ID_ENABLED, on by default.
 */
public class DevIdPolicy {

    public static boolean isDevIdEnabled() {
        return FeatureFlags.getBoolean("DEV_ID_ENABLED", true);
    }
}
