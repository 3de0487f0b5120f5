/*
 * Ties platform id 647 to Plat647Sdk. Init gets the id string unchanged, and privacy updates are
 * forwarded only once that SDK reports it is initialised, so earlier updates are skipped.
 */
package com.synovan.adapters;

import android.app.Application;

import adcore.AdsSdkAdapterBase;

public class Plat647SdkAdapter extends AdsSdkAdapterBase {
    public static final int[] PLAT_IDS = new int[]{
            647,
    };
    @Override
    public void initAdsSdk(Application application, String adIdVals) {
        Plat647Sdk.getInstance().initSDK(application, adIdVals, null);
    }

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void updatePrivacyStates() {
        if (Plat647Sdk.getInstance().isInit()) {
            Plat647Sdk.getInstance().updatePrivacyStates();
        }
    }
}
