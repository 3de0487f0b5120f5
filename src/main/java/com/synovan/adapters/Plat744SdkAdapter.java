/*
 * Ties platform ids 744, 885, 284 and 891 to TradPlusSdkManager. Init gets the configured id
 * string unchanged, and privacy changes are forwarded only after that manager reports it is
 * initialised; before then they are ignored.
 */
package com.synovan.adapters;

import android.app.Application;

import adcore.AdsSdkAdapterBase;
import adcore.TradPlusSdkManager;

public class Plat744SdkAdapter extends AdsSdkAdapterBase {
    public static final int[] PLAT_IDS = new int[]{
            744,
            885,
            284,
            891,
    };

    @Override
    public void initAdsSdk(Application application, String adIdVals) {
        TradPlusSdkManager.getInstance().initSDK(application, adIdVals, null);
    }

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void updatePrivacyStates() {
        if (TradPlusSdkManager.getInstance().isInit()) {
            TradPlusSdkManager.getInstance().updatePrivacyStates();
        }
    }
}
