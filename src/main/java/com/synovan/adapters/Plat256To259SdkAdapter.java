/*
 * Registers the shared AdSdkInitializer as the SDK start-up for platform ids 256 to 259, handing
 * it the configured id string unchanged with no callback.
 */
package com.synovan.adapters;

import android.app.Application;

import adcore.AdSdkInitializer;
import adcore.AdsSdkAdapterBase;

public class Plat256To259SdkAdapter extends AdsSdkAdapterBase {
    public static final int[] PLAT_IDS = new int[]{
            256,
            257,
            258,
            259
    };
    /**
     * Positions in the comma-split id config: app key first, placement id second, two entries
     * expected.
     */
    public static final int CONFIG_APP_KEY = 0;
    public static final int CONFIG_PLACEMENT_ID = 1;
    public static final int CONFIG_LENGTH = 2;

    @Override
    public void initAdsSdk(Application application, String adIdVals) {
        AdSdkInitializer.getInstance().initSDK(application, adIdVals, null);
    }

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }
}
