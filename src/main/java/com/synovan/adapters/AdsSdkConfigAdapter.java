/*
 * Exposes a fixed set of platform ids and passes SDK startup to the AdsSdkManager singleton with
 * no callback. Privacy state is pushed to that manager only once it reports being initialized.
 * splashInitAdvance always answers true.
 */
package com.synovan.adapters;

import android.app.Application;

import adcore.AdsSdkAdapterBase;
import adcore.AdsSdkManager;

public class AdsSdkConfigAdapter extends AdsSdkAdapterBase {

    public static final int[] PLAT_IDS = new int[]{
            111,
            790,
            195,
            196
    };

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String initParam) {
        AdsSdkManager.getInstance().initSDK(application, initParam, null);
    }

    @Override
    public void updatePrivacyStates() {
        if (AdsSdkManager.getInstance().isInit()) {
            AdsSdkManager.getInstance().updatePrivacyStates();
        }
    }

    @Override
    public boolean splashInitAdvance() {
        return true;
    }
}
