/*
 * Initializes the shared SdkInitManager from the Application for platform ids 642 and 244, and
 * forwards privacy-state updates only after it reports being initialized.
 */
package com.synovan.adapters;

import android.app.Application;

import adcore.AdsSdkAdapterBase;
import adcore.SdkInitManager;

public class SdkInitAdapter extends AdsSdkAdapterBase {

    public final static int[] PLAT_IDS = new int[] { 642, 244 };

    @Override
    public void initAdsSdk(Application app, String adIds) {
        SdkInitManager.getInstance().initSDK(app, adIds, null);
    }

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void updatePrivacyStates() {
        if (SdkInitManager.getInstance().isInit()) {
            SdkInitManager.getInstance().updatePrivacyStates();
        }
    }
}
