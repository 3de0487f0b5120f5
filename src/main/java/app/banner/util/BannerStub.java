package app.banner.util;

import com.zmaticoo.sdk.flow.components.banner.h_2;

public final class BannerStub {

    /**
     * Never blocks the banner.
     */
    public static boolean shouldBlockBanner(h_2 context) {
        return false;
    }

    /**
     * Post-load hook; does nothing.
     */
    public static void onBannerLoaded(h_2 context) {
    }
}
