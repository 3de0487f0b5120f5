/*
 * Binds a fixed set of platform ids to the AdsSdkManager singleton. It initializes the SDK with a
 * zone id, forwards privacy updates once initialized, and always reports itself as a fast app.
 */
package com.synovan.adapters;

import android.app.Application;

import adcore.AdsSdkAdapterBase;
import adcore.AdsSdkManager;

public class AdsSdkPlatformAdapter extends AdsSdkAdapterBase {

    public static final int[] PLAT_IDS = new int[]{
            154,
            224,
            238,
            239,
    };

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String zoneId) {
        AdsSdkManager.getInstance().initSDK(application, zoneId, null);
    }

    @Override
    public void updatePrivacyStates() {
        // Updates that arrive before initialization are dropped, not queued.
        if (AdsSdkManager.getInstance().isInit()) {
            AdsSdkManager.getInstance().updatePrivacyStates();
        }
    }

    @Override
    public boolean isFastApp() {
        return true;
    }
}
