/*
 * Starts the SDK through MintegralSdkManager for the ids in PLAT_IDS unless specialDelayInit
 * reports a delay for the mtg_initsdk_delay key.
 */
package com.synovan.adapters;

import android.app.Application;

import core.AdsSdkAdapterBase;
import core.MintegralSdkManager;

public class SdkInitDelayAdapter extends AdsSdkAdapterBase {

    public static final int[] PLAT_IDS = new int[]{661, 804, 789, 821, 136, 240, 241, 326, 327};
    private static final String MTG_DELAY_INIT_KEY = "mtg_initsdk_delay";

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application application, String curAppId) {
        if (specialDelayInit(MTG_DELAY_INIT_KEY)){
            return;
        }
        MintegralSdkManager.getInstance().initSDK(application,curAppId,null);
    }

    @Override
    public void updatePrivacyStates() {
        // Privacy updates are forwarded only once the SDK is initialized.
        if (MintegralSdkManager.getInstance().isInit()){
            MintegralSdkManager.getInstance().updatePrivacyStates();
        }
    }
}
