/*
 * Requests and plays a Vungle rewarded video without bidding. startRequestAd checks the
 * comma-separated app and placement ids and the Activity, then initializes the SDK. loadAd builds
 * a RewardedAd for the stored placement and attaches the shared listener. isLoaded asks the SDK
 * whether the ad can play, and startShowAd plays it on the UI thread. The listener maps load,
 * play, impression, reward and close events to framework notifications.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.RewardedAd;
import com.vungle.ads.RewardedAdListener;
import com.vungle.ads.VungleError;

import adcore.AdapterBase;
import adcore.VungleSdk;
import adconfig.AdCallback;
import adconfig.AdPlatConfig2;
import adtrack.AdEventListener;
import logging.LogUtil;

public class VungleRewardedAdapter2 extends AdapterBase {
    public static final int ADPLAT_ID = 111;
    /**
     * Set by startRequestAd and read later by loadAd, which runs from the init callback.
     */
    private String placementId = null;
    /**
     * Replaced on every load; it is null until the first load.
     */
    private RewardedAd mRewardedAd;
    public VungleRewardedAdapter2(Context context, AdPlatConfig2 adPlatConfig, AdCallback adCallback, AdEventListener adEventListener) {
        super(context, adPlatConfig, adCallback, adEventListener);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut 请求超时");
    }

    @Override
    public boolean startRequestAd() {

        String [] idVals = adPlatConfig.adIdVals.split(",");
        // Fewer than two comma-separated values means no request; values after the second are
        // ignored.
        if(idVals.length<2){
            return false;
        }
        String appId = idVals[0];
        placementId = idVals[1];
        log("广告开始" + " appId：" + appId + " placementId:" + placementId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            log("ID 填写异常");
            return false;
        }

        // ctx is cast to Activity here and again in startShowAd.
        if (ctx == null || ((Activity) ctx).isFinishing()){
            return false;
        }

        // A load starts only from onInitSucceed. An init failure is reported as a failed request.
        VungleSdk.getInstance().initSDK(ctx, appId, new SdkInitCallbacks.InitListener() {
            @Override
            public void onInitSucceed(Object o) {
                loadAd();
            }

            @Override
            public void onInitFail(Object o) {
                // The failure message is String.valueOf of the init result, which gives "null"
                // when that result is null.
                notifyRequestAdFail(-999, String.valueOf(o));
            }

        });
        // True only means the request started; success or failure arrives later through the notify
        // calls.
        return true;
    }

    private void loadAd(){
        // Each load builds a new ad with a default AdConfig, and the listener is set before load
        // so the load events reach this adapter.
        mRewardedAd = new RewardedAd(ctx, placementId, new AdConfig());
        mRewardedAd.setAdListener(mRewardedAdListener);
        mRewardedAd.load(null);
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()){
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread just before playing, so an ad that can no longer
                // play is skipped without any notification.
                if (isLoaded()){
                    mRewardedAd.play(ctx);
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        // Uses the SDK's own canPlayAd answer rather than a flag kept by this adapter.
        if (mRewardedAd != null && mRewardedAd.canPlayAd()) {
            return true;
        }
        return false;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    private RewardedAdListener mRewardedAdListener = new RewardedAdListener() {
        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
            // The end of the ad is what the framework is told is the close.
            notifyCloseVideoAd();
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToLoad " + vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getCode(), vungleError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToPlay " + vungleError.getErrorMessage());
            notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
            // A play failure is also reported as a close, so the framework sees the ad finished
            // either way.
            notifyCloseVideoAd();
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            // The impression is what the framework is told is the video start.
            notifyVideoStarted();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            // The creative id falls back to an empty string when baseAd is null.
            setCreativeId(baseAd!= null ? baseAd.getCreativeId() : "");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdRewarded(@NonNull BaseAd baseAd) {
            log("onAdRewarded ");
            // The reward is reported twice, as completion and as a reward, with an empty reward
            // string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }
    };

    private void log(String msg){
        String tag = adPlatConfig.platId + "------Vungle Video ";
        LogUtil.LogDByDebug(tag + msg);
    }

}
