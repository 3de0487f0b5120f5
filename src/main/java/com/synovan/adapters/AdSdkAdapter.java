/*
 * Reports a fixed list of platform IDs and passes SDK startup and privacy-state updates to the
 * shared AdMob manager singleton. Privacy updates are forwarded only once that manager reports it
 * is initialized.
 */
package com.synovan.adapters;

import android.app.Application;

import adcore.AdmobSdkManager;
import adcore.AdsSdkAdapterBase;

/**
 * 广告SDK初始化实现类
 */
public class AdSdkAdapter extends AdsSdkAdapterBase {
    /** 平台ID */
    public static final int[] PLAT_IDS = {
            108,
            807,
            881,
            144,
            110
    };

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    @Override
    public void initAdsSdk(Application ctx, String adIds) {
        AdmobSdkManager.getInstance().initSDK(ctx, adIds, null);
    }

    @Override
    public void updatePrivacyStates() {
        if (AdmobSdkManager.getInstance().isInit()) {
            AdmobSdkManager.getInstance().updatePrivacyStates();
        }
    }
}
