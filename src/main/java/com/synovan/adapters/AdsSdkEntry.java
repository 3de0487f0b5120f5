/*
 * Connects the ad core to one global SDK. It reports three platform IDs, starts the SDK with the
 * application and a code, and passes privacy updates on only after initialisation. It also reports
 * itself as a fast game.
 */
package com.synovan.adapters;

import android.app.Application;

import adcore.AdsSdkAdapterBase;
import adcore.GlobalSdkManager;

public class AdsSdkEntry extends AdsSdkAdapterBase {

    // 广告平台标识
    public final static int[] PLAT_IDS = new int[]{664,737,854};

    @Override
    public int[] getPLAT_IDS() {
        return PLAT_IDS;
    }

    /**
     * 初始化SDK
     */
    @Override
    public void initAdsSdk(final Application application, final String usCode) {
        GlobalSdkManager.getInstance().initSDK(application,usCode,null);
    }

    /**
     * 更新用户隐私授权状态
     */
    @Override
    public void updatePrivacyStates() {
        // A privacy update made before initSDK has finished is dropped here, not queued.
        if(GlobalSdkManager.getInstance().isInit()) {
            GlobalSdkManager.getInstance().updatePrivacyStates();
        }
    }

    /**
     * 是否是快游戏
     */
    @Override
    public boolean isFastApp() {
        return true;
    }

}
