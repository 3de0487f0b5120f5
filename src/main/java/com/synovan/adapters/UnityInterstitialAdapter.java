/*
 * Adapts Unity Ads interstitials. startRequestAd reads "gameId,placementId", initializes the SDK
 * through SdkInitManager, and loads the placement once init succeeds. The adLoaded flag tracks
 * whether a loaded ad is waiting and drives isLoaded. Show results map to host notifications:
 * start to shown, click to clicked, and both completion and failure to closed.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;

import com.common.common.utils.SharedPreferencesUtil;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import adconfig.AdCallback;
import adconfig.AdPlatformConfig;
import adcore.BaseInterstitialAdapter;
import adcore.SdkInitManager;
import adtrack.AdRequestParams;
import logging.LogUtil;

public class UnityInterstitialAdapter extends BaseInterstitialAdapter {
    public final
    static int ADPLAT_ID = 642;

    /**
     * Set true only by the load callback. It is cleared when a load starts, when a show is posted,
     * on timeout and on clear.
     */
    private boolean adLoaded = false;
    private String placementId = null;

    public UnityInterstitialAdapter(Context context, AdPlatformConfig adPlatformConfig, AdCallback adCallback, AdRequestParams adRequestParams) {
        super(context, adPlatformConfig, adCallback, adRequestParams);
    }

    @Override
    public int getShowOutTime() {
        // When the stored flag is false or missing, the show timeout is fixed at 60 * 1000 = 60000
        // ms; otherwise the base value applies.
        boolean isUnityShowFlag = SharedPreferencesUtil.getInstance().getBoolean("UNITY_IS_SHOW_FLAG", false);

        if (!isUnityShowFlag) {

            log("getShowOutTime unity set 60 s");
            return 60 * 1000;
        }

        return super.getShowOutTime();
    }

    @Override
    public boolean isLoaded() {
        log("isLoaded " + adLoaded);
        return adLoaded;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (ctx == null || ((Activity) ctx).isFinishing()) return;
        // The flag is cleared only while the activity is alive, because the method returns early
        // otherwise.
        adLoaded = false;

    }

    @Override
    public boolean startRequestAd() {

        String[] ids = adPlatConfig.adIdVals.split(",");
        // both the game id and the placement id are required
        if (ids.length < 2)
            return false;

        String gameId = ids[0];
        placementId = ids[1];

        // This returns true before init finishes, and an init failure sends no notification.
        SdkInitManager.getInstance().initSDK(ctx, gameId, new AdSdkManager.InitListener() {
            @Override
            public void onInitSucceed(Object o) {
                log("广告开始请求 placementId:" + placementId);
                // The flag is reset before the load so the load callback's !adLoaded check reports
                // success exactly once.
                adLoaded = false;
                UnityAds.load(placementId, mUnityLoadListener);
            }

            @Override
            public void onInitFail(Object o) {

            }
        });


        return true;

    }

    @Override
    public void startShowAd() {
        log("startShowAd 展示广告");
        if (ctx == null || ((Activity) ctx).isFinishing()) return;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                log("startShowAd:" + placementId);
                UnityAds.show((Activity) ctx, placementId, mUnityShowListener);

            }
        });
        // The flag is cleared right after the show is posted, before it runs, so isLoaded is
        // already false during the show.
        adLoaded = false;

    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut 请求超时");
        adLoaded = false;
        finish();
    }

    private IUnityAdsLoadListener mUnityLoadListener = new IUnityAdsLoadListener() {

        @Override
        public void onUnityAdsAdLoaded(String placementId) {

            log("onUnityAdsAdLoaded s " + placementId);

            // Repeated load callbacks for the same load do not report success twice.
            if (!adLoaded) {
                adLoaded = true;
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {

            log("onUnityAdsFailedToLoad 广告 error :" + error.name());
            // The host receives the error enum's ordinal as the numeric code.
            notifyRequestAdFail(error.ordinal(), message);

        }
    };

    private IUnityAdsShowListener mUnityShowListener = new IUnityAdsShowListener() {

        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
            log("onUnityAdsShowFailure error: " + message);
            // A failed show is also reported as closed, which ends the interstitial for the host.
            notifyShowAdError(error.ordinal(), message);
            notifyCloseAd();
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            log("onUnityAdsShowStart  ");
            notifyShowAd();
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            log("onUnityAdsShowClick  ");
            notifyClickAd();
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
            log("onUnityAdsShowComplete  ");
            notifyCloseAd();
        }
    };

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Unity Interstitial ";
        LogUtil.LogDByDebug(tag + msg);
    }

}
