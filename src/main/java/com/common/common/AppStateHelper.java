package com.common.common;

import app.core.FeatureFlags;

/**
 * The app's state as the channel reads it.
 */
public class AppStateHelper {

    /** Whether the app runs the ads A/B test, whose test group gets channels ending in 9. */
    public static boolean isAdsABTest() {
        return FeatureFlags.getBoolean("isAdsABTest", false);
    }
}
