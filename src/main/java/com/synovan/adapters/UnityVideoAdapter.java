/*
 * Runs a rewarded video placement through UnityAds. startRequestAd splits the config, initializes
 * through SdkInitManager and loads the placement in the init callback. The adLoaded flag is shared
 * by the load callback, isLoaded, startShowAd, requestTimeOut and onFinishClearCache; it decides
 * readiness and stops a second success report. startShowAd shows the ad on the UI thread. The show
 * listener turns start, click, completion and failure into base class notifications and grants the
 * reward only when the completion state is COMPLETED.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;

import com.common.common.utils.SharedPreferencesUtil;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import adconfig.AdCallback;
import adconfig.AdPlatConfig2;
import adcore.AdapterBase;
import adcore.SdkInitManager;
import adlistener.AdEventListener;
import adutils.LogUtil;

public class UnityVideoAdapter extends AdapterBase
//Unity Ads 激励视频
{

    /** 平台id号 */
    public final static int ADPLAT_ID = 642;

    /**
     * Set to true at most once per load by the load listener. It is cleared on init success, on
     * show, on timeout and on cache clear while the Activity is alive.
     */
    private boolean adLoaded = false;

    /**
     * Second config field, kept so that the later show call uses the same placement that was
     * loaded.
     */
    private String placementId = null;

    public UnityVideoAdapter(Context context, AdPlatConfig2 adPlatConfig, AdCallback adCallback,
                             AdEventListener adEventListener) {
        super(context, adPlatConfig, adCallback, adEventListener);
    }

    @Override
    public int getShowOutTime() {
        // Unless the stored UNITY_IS_SHOW_FLAG preference is true, the show timeout is fixed at
        // 60000 ms instead of the base value.
        boolean isShow = SharedPreferencesUtil.getInstance().getBoolean("UNITY_IS_SHOW_FLAG",
                false);

        if (isShow) {
            return super.getShowOutTime();
        } else {
            log("getShowOutTime unity set 60 s");
            return 60 * 1000;
        }
    }

    private void log(String message) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Unity Video " + message);
    }

    @Override
    public void onFinishClearCache() {
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            adLoaded = false;
        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut 请求超时");
        adLoaded = false;
        finish();
    }

    @Override
    public boolean startRequestAd() {
        // adIdVals is "source,placementId", and the source goes to initSDK. Fewer than two parts
        // fails the request. true is returned before init completes, and an init failure is
        // reported as a failed request.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 2) return false;
        String gameId = adIdVals[0];
        placementId = adIdVals[1];

        SdkInitManager.getInstance().initSDK(ctx, gameId, new SdkInitHelper.InitListener() {
            @Override
            public void onInitSucceed(Object val) {
                log("广告正在请求 placementId:" + placementId);
                // Cleared before loading so that the next onUnityAdsAdLoaded passes its !adLoaded
                // check and reports success.
                adLoaded = false;
                UnityAds.load(placementId, mUnityLoadListener);
            }

            @Override
            public void onInitFail(Object val) {
                notifyRequestAdFail(-999, String.valueOf(val));
            }
        });

        return true;
    }

    @Override
    public boolean isLoaded() {
        log("isLoaded" + adLoaded);
        return adLoaded;
    }

    @Override
    public void startShowAd() {
        log("startShowAd 展示广告");

        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log("startShowAd:" + placementId);
                    UnityAds.show((Activity) ctx, placementId, mUnityShowListener);
                }
            });
            // Cleared right after the show is posted and before the Runnable runs, so isLoaded
            // returns false from this point on.
            adLoaded = false;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    private IUnityAdsLoadListener mUnityLoadListener = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            log("onUnityAdsAdLoaded s " + placementId);
            // While the flag is already true, a repeated load callback does not report success a
            // second time.
            if (!adLoaded) {
                adLoaded = true;
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
            log("onUnityAdsFailedToLoad 广告 error :" + unityAdsLoadError.name());
            notifyRequestAdFail(unityAdsLoadError.ordinal(), message);
        }
    };

    private IUnityAdsShowListener mUnityShowListener = new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
            log("onUnityAdsShowFailure error: " + message);
            notifyShowAdError(unityAdsShowError.ordinal(), message);
            // A show failure also sends a close notification, so the caller sees the video end on
            // failure as well as on completion.
            notifyCloseVideoAd();
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            log("onUnityAdsShowStart:" + placementId);
            notifyVideoStarted();
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            log("onUnityAdsShowClick:" + placementId);
            notifyClickAd();
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            log("onUnityAdsShowComplete 广告关闭:" + placementId);
            // Only a COMPLETED state reports completion and the reward, with an empty string. Any
            // other state goes straight to the close notification.
            if (UnityAds.UnityAdsShowCompletionState.COMPLETED.equals(unityAdsShowCompletionState)) {
                log("video complete");
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }
    };
}
