/*
 * Runs a Vungle interstitial without bidding. startRequestAd takes the app ID and placement from
 * the first two comma-separated fields and initializes the SDK with that app ID. When init
 * succeeds it calls loadAd, which creates the ad and a listener that turns load, impression,
 * click, end and failure events into notify calls. startShowAd plays the ad on the UI thread once
 * canPlayAd is true.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleError;

import adcore.BaseInterstitialAdapter;
import adcore.VungleSdkHelper;
import adconfig.AdCallback;
import adconfig.AdPlatformConfig;
import adtrack.AdRequestParams;
import logging.LogUtil;

public class VungleInterstitial extends BaseInterstitialAdapter {
    public static final int ADPLAT_ID = 111;

    private InterstitialAd mInterstitialAd;
    /**
     * Set by startRequestAd and read later by loadAd from the init callback.
     */
    private String placementId = null;


    public VungleInterstitial(Context context, AdPlatformConfig adPlatConfig, AdCallback adCallback, AdRequestParams adRequestParams) {
        super(context, adPlatConfig, adCallback, adRequestParams);
    }

    private void log(String log) {
        LogUtil.LogDByDebug(adPlatConfig.platId+"------Vungle Interstitial " + log);
    }

    @Override
    public boolean isLoaded() {
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public void requestTimeOut() {
        // Only logs; the ad listener has no timeout check, so load results that come after a
        // timeout are still reported.
        log(" requestTimeOut 超时");
    }

    @Override
    public boolean startRequestAd() {
        String []idVals = adPlatConfig.adIdVals.split(",");
        // With "app1,pl1" the app ID is app1 and the placement is pl1, and any further fields are
        // ignored.
        if(idVals.length < 2){
            return false;
        }
        String appId = idVals[0];
        placementId = idVals[1];
        log("广告开始 appId："+appId + " placementId:"+placementId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)){
            log("ID 填写异常");
            return false;
        }
        if(ctx == null || ((Activity)ctx).isFinishing()){
            return false;
        }

        // Loading starts only when init succeeds; an init failure is reported as a failed request.
        VungleSdkHelper.getInstance().initSDK(ctx, appId, new SdkInitCallbacks.InitListener() {
            @Override
            public void onInitSucceed(Object obj) {
                loadAd();
            }

            @Override
            public void onInitFail(Object obj) {
                notifyRequestAdFail(-999, String.valueOf(obj));
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity)ctx).isFinishing()){
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // isLoaded is checked again on the UI thread before play, because state can change
                // after startShowAd returns.
                if(isLoaded()){
                    mInterstitialAd.play(ctx);
                }
            }
        });
    }

    private void loadAd() {
        // Each load creates a new InterstitialAd and replaces the previous reference.
        mInterstitialAd = new InterstitialAd(ctx, placementId, new AdConfig());
        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(@NonNull BaseAd baseAd) {
                log("onAdLoad ");
                // The creative ID is stored before success is reported, and it is empty when
                // baseAd is null.
                setCreativeId(baseAd != null ? baseAd.getCreativeId() : "");
                notifyRequestAdSuccess();
            }

            @Override
            public void onAdStart(@NonNull BaseAd baseAd) {

            }

            @Override
            public void onAdImpression(@NonNull BaseAd advertisement) {
                log("onAdImpression ");
                notifyShowAd();
            }

            @Override
            public void onAdEnd(@NonNull BaseAd advertisement) {
                log("onAdEnd ");
                notifyCloseAd();
            }

            @Override
            public void onAdClicked(@NonNull BaseAd advertisement) {
                log("onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd advertisement) {

            }

            @Override
            public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
                log("onAdFailedToLoad "+adError.getErrorMessage());
                notifyRequestAdFail(adError.getCode(), adError.getErrorMessage());
            }

            @Override
            public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
                log("onAdFailedToPlay "+adError.getErrorMessage());
                notifyShowAdError(adError.getCode(),adError.getErrorMessage());
                // A failed play is reported as a show error and then as a close, so the caller
                // still sees the ad end.
                notifyCloseAd();
            }
        });
        // load receives null, as this adapter has no bid payload to pass.
        mInterstitialAd.load(null);
    }
}
