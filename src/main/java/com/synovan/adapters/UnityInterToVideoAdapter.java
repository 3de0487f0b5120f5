/*
 * Drives a Unity Ads placement used in a rewarded-video slot. startRequestAd reads
 * "gameId,placementId" and initializes through SdkInitManager; once initialization succeeds it
 * loads the placement. The load listener sets adLoaded and reports success once per request.
 * startShowAd shows the placement on the UI thread and clears adLoaded. The show listener maps
 * start, click, completion and failure onto video notifications, and canReportVideoComplete, set
 * when a show starts, decides whether completion grants a reward.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.common.common.utils.SharedPreferencesUtil;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import adcore.AdapterBase;
import adcore.SdkInitManager;
import adconfig.AdCallback;
import adconfig.AdPlatConfig2;
import adtrack.AdEventListener;
import logging.LogUtil;

public class UnityInterToVideoAdapter extends AdapterBase {

    public static final int ADPLAT_ID = 244;

    public static final String TAG = "------Unity Inters To Video ";
    private boolean adLoaded = false;//广告是否已经准备好
    private String placementId = null;
    /**
     * Volatile so that writes from the show runnable and from the SDK show callbacks are visible
     * across threads.
     */
    private volatile boolean canReportVideoComplete = false;

    public UnityInterToVideoAdapter(Context ctx, AdPlatConfig2 adPlatConfig, AdCallback adCallback, AdEventListener adEventListener) {
        super(ctx, adPlatConfig, adCallback,adEventListener);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public int getShowOutTime() {
        // Unless the stored flag is true (it defaults to false), the show timeout is 60000 ms
        // instead of the base value.
        boolean isShowUnityFlag = SharedPreferencesUtil.getInstance().getBoolean("UNITY_IS_SHOW_FLAG", false);
        if (!isShowUnityFlag) {
            log("getShowOutTime unity set 60 s");
            return 60000;
        }
        return super.getShowOutTime();
    }

    /**
     * 广告是否准备好了
     */
    @Override
    public boolean isLoaded() {
        log("isLoaded " + adLoaded);
        return adLoaded;
    }


    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // adLoaded is reset only while the Activity is still alive.
        if (null != ctx && !((Activity) ctx).isFinishing()) {
            //reset
            adLoaded = false;

        }
    }

    /**
     * 广告请求超时，重置加载状态并结束
     */
    @Override
    public void requestTimeOut() {
        log("requestTimeOut 请求超时");
        adLoaded = false;
        finish();
    }

    /**
     * 请求广告
     */
    @Override
    public boolean startRequestAd() {
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 2) {
            return false;
        }
        String gameId = adIdVals[0];
        // Kept in a field because startShowAd and the load call need it after this method returns.
        placementId = adIdVals[1];
        log("广告开始 pid : " + placementId);
        if (TextUtils.isEmpty(placementId)) {
            return false;
        }
        SdkInitManager.getInstance().initSDK(ctx, gameId, new SdkInitCallbacks.InitListener() {
            @Override
            public void onInitSucceed(Object o) {
                log("广告正在请求 placementId:" + placementId);
                // Cleared before each load so the guard in onUnityAdsAdLoaded lets exactly one
                // success through.
                adLoaded = false;
                UnityAds.load(placementId, unityAdsLoadListener);
            }

            @Override
            public void onInitFail(Object o) {
            }
        });

        return true;
    }

    /**
     * 展示广告
     */
    @Override
    public void startShowAd() {
        log("startShowAd 展示广告");
        if (null != ctx && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    log("startShowAd:" + placementId);
                    canReportVideoComplete = false;
                    UnityAds.show((Activity) ctx, placementId, unityAdsShowListener);
                }
            });
            // Cleared right after posting, before the runnable runs, so isLoaded turns false at
            // once and the same load is not shown twice.
            adLoaded = false;

        }
    }



    /**
     * 广告加载生命周期回调
     */
    private IUnityAdsLoadListener unityAdsLoadListener=new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            log("onUnityAdsAdLoaded s "+placementId);
            // A repeated loaded callback for the same load does not report success again.
            if(!adLoaded){
                adLoaded=true;
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError unityAdsLoadError, String message) {
            log ("onUnityAdsFailedToLoad 广告 error :" +unityAdsLoadError.name());
            // The error enum's ordinal is passed as the numeric failure code.
            notifyRequestAdFail(unityAdsLoadError.ordinal(),message);
        }
    };

    private IUnityAdsShowListener unityAdsShowListener=new IUnityAdsShowListener() {
        @Override
        public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError unityAdsShowError, String message) {
            log("onUnityAdsShowFailure error: "+message);
            canReportVideoComplete=false;
            // A show failure also reports a close, so the caller's video flow ends.
            notifyShowAdError(unityAdsShowError.ordinal(), message);
            notifyCloseVideoAd();
        }

        @Override
        public void onUnityAdsShowStart(String placementId) {
            log ("onUnityAdsShowStart:"+placementId);
            canReportVideoComplete = true;
            notifyVideoStarted();
        }

        @Override
        public void onUnityAdsShowClick(String placementId) {
            log ("onUnityAdsShowClick:"+placementId);
            notifyClickAd();
        }

        @Override
        public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
            log ("onUnityAdsShowComplete 广告关闭:"+placementId);
            // A reward needs only a started show; the completion state is ignored, so a skipped
            // video is still rewarded.
            if (canReportVideoComplete) {//跳过也给奖励
                notifyVideoCompleted();
                notifyVideoRewarded("");
            }
            notifyCloseVideoAd();
        }
    };

    @Override
    public void onPause() {

    }


    @Override
    public void onResume() {

    }

}
