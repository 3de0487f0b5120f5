/*
 * Loads a 320x50 Unity Ads banner and hands it to the base adapter for display. startRequestAd
 * reads gameId and placementId from the comma-separated config, starting SDK initialisation and
 * returning false when it is not ready, otherwise calling loadBanner. onBannerLoaded stores the
 * loaded view and reports success, and startShowAd then adds it on the UI thread. The listener
 * maps click, leave-app, shown and failure events to the base notifications, and
 * onFinishClearCache destroys the banner and drops both view references.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import adcore.BaseBannerAdapter;
import adcore.SdkInitManager;
import adconfig.AdCallback;
import adconfig.AdPlatConfig;
import adtrack.AdPlatParams;
import logging.LogUtil;

public class UnityBannerAdapter extends BaseBannerAdapter {
    public static final int ADPLAT_ID = 642;
    // 用于展现广告的布局
    private BannerView mBannerView;
    // 请求完成的广告
    private BannerView loadAdView;
    /**
     * Second config value, overwritten on each request.
     */
    private String placementId = null;

    public UnityBannerAdapter(ViewGroup rootView, Context ctx, AdPlatConfig adPlatConfig, AdCallback adCallback, AdPlatParams adPlatParams) {
        super(rootView, ctx, adPlatConfig, adCallback, adPlatParams);
    }

    @Override
    public void onFinishClearCache() {
        if (mBannerView != null) {
            // The listener is detached before destroy so teardown raises no callbacks into this
            // adapter. The field keeps it for the next banner this adapter requests.
            mBannerView.setListener(null);
            mBannerView.destroy();
            mBannerView = null;
        }

        if (loadAdView != null) {
            loadAdView = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        // 多个广告位用","隔开 第一个元素配置的为gameId
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        // E.g. "game1,place1" gives gameId game1 and placementId place1; extra values are ignored
        // and fewer than two fails.
        if (adIdVals.length >= 2) {
            String gameId = adIdVals[0];
            placementId = adIdVals[1];

            // sdkManager初始化
            if (!SdkInitManager.getInstance().isInit()) {
                SdkInitManager.getInstance().initSDK(ctx, gameId, null);
                return false;
            }

            loadBanner();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if ((ctx == null || ((Activity) ctx).isFinishing())) {
            return;
        }

        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadAdView != null) {
                    addAdView(loadAdView);
                }
            }
        });
    }

    private void loadBanner() {
        log("广告开始请求 placementId:" + placementId);
        // Fixed 320x50 size; ctx is assumed to be an Activity.
        mBannerView = new BannerView((Activity) ctx, placementId, new UnityBannerSize(320, 50));
        mBannerView.setListener(mUnityBannerListener);
        mBannerView.load();
    }

    private BannerView.IListener mUnityBannerListener = new BannerView.Listener() {
        @Override
        public void onBannerLeftApplication(BannerView bannerView) {
            log("onBannerLeftApplication :");
            // Leaving the app is reported as a click, just like onBannerClick.
            notifyClickAd();
        }

        @Override
        public void onBannerLoaded(BannerView bannerAdView) {
            // A null view is ignored without reporting success or failure.
            if (bannerAdView == null) {
                return;
            }
            log("onUnityBannerLoaded 请求成功:");
            loadAdView = bannerAdView;
            notifyRequestAdSuccess();
        }

        @Override
        public void onBannerClick(BannerView bannerView) {
            log("onUnityBannerClick :");
            notifyClickAd();
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo bannerErrorInfo) {
            log("onUnityBannerUnloaded :");
            // The error code is sent as the enum's ordinal, i.e. its position in the enum.
            notifyRequestAdFail(bannerErrorInfo.errorCode.ordinal(), bannerErrorInfo.errorMessage);
        }

        @Override
        public void onBannerShown(BannerView bannerView) {
            log("onBannerShown :");
            notifyShowAd();
        }
    };


    private void log(String msg) {
        String TAG = "------Unity Banner ";
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
