/*
 * Connects the AdsSdkManager singleton to the adcore adapter base: it reports platform id 870 and
 * fast-app mode, starts the SDK with the given init string, and forwards privacy updates.
 */
package com.synovan.adapters;

import android.app.Application;

import adcore.AdsSdkManager;

public class AdsSdkAdapter extends adcore.AdsSdkAdapterBase {

    public  static final int[] PLAT_IDS = new int[]{870};
    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }
    @Override
    public boolean isFastApp() {
         return true;
    }
    @Override
    public void initAdsSdk(Application application, String initInfo) {
        AdsSdkManager.getInstance().initSDK(application, initInfo, null);
    }
    @Override
    public void updatePrivacyStates() {
        // Privacy updates reach the manager only after it reports that it is initialized. A call
        // made before that is skipped, not queued.
        if (AdsSdkManager.getInstance().isInit()) {
            AdsSdkManager.getInstance().updatePrivacyStates();
        }
    }
}
