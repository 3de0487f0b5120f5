/*
 * Shows a Vungle interstitial as a hot-start splash ad. startRequestAd checks appId,placementId
 * and calls SdkManager.initSDK with a callback whose success runs loadAd. loadAd builds an
 * InterstitialAd whose listener turns SDK events into base-class notifications. startShowAd plays
 * the ad on the UI thread only if isLoaded says it can play, and both ad end and play failure
 * report a close.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.vungle.ads.AdConfig;
import com.vungle.ads.BaseAd;
import com.vungle.ads.InterstitialAd;
import com.vungle.ads.InterstitialAdListener;
import com.vungle.ads.VungleError;

import adcore.BaseSplashAdapter;
import adcore.SdkManager;
import adconfig.AdCallback;
import adconfig.SplashAdConfig;
import adtrack.AdSplashParams;
import logging.LogUtil;

/**
 * Vungle
 */
public class VungleSplashAdapter extends BaseSplashAdapter {
    // 日志输出标识
    private final static String TAG = "------Vungle HotSplash ";
    // 平台ID
    public final static int ADPLAT_ID = 111;

    /**
     * Placement id from the second field. loadAd reads it, so it must be set before the init
     * callback fires.
     */
    private String mPid;
    private InterstitialAd mInterstitialAd;//vungle 插屏对象

    public VungleSplashAdapter(ViewGroup viewGroup, Context context, SplashAdConfig splashAdConfig, AdCallback adCallback, AdSplashParams adSplashParams) {
        super(viewGroup, context, splashAdConfig, adCallback, adSplashParams);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }


    /**
     * Loaded means an ad object exists and the SDK says it can play, so an ad that has been
     * created but is not yet playable counts as not loaded.
     */
    @Override
    public boolean isLoaded() {
        return mInterstitialAd != null && mInterstitialAd.canPlayAd();
    }


    /**
     * Only logs; mInterstitialAd is kept, not released.
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }


    /**
     * Only logs; the pending load is not cancelled.
     */
    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 超时");

    }

    /**
     * Unlike the banner adapter, this always calls initSDK with a listener, so loading waits for
     * initialisation instead of failing the first request. It returns true once that has started.
     * A failed init reports -999 with String.valueOf of the callback's object, so a null object
     * becomes the text "null".
     */
    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return false;
        }
        String appId = ids[0];
        mPid = ids[1];

        log("广告开始 ");
        log("appid: " + appId + " placementId:" + mPid);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(mPid)) {
            log("ID 填写异常");
            return false;
        }

        SdkManager.getInstance().initSDK(ctx,appId, new SdkInitCallbacks.InitListener() {
            @Override
            public void onInitSucceed(Object o) {
                loadAd();
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, String.valueOf(o));
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSplashAd();
            }
        });
    }

    //加载广告
    private void loadAd() {
        //创建对象
        mInterstitialAd = new InterstitialAd(ctx, mPid, new AdConfig());
        // The listener is attached before load is called, so every load result reaches it.
        mInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdClicked(@NonNull BaseAd baseAd) {
                log("onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdEnd(@NonNull BaseAd baseAd) {
                log("onAdEnd ");
                notifyCloseAd();
            }

            @Override
            public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                log("onAdFailedToLoad " + vungleError.getErrorMessage());
                notifyRequestAdFail(vungleError.getCode(), vungleError.getErrorMessage());
            }

            // Reports the error and then a close, the same close that onAdEnd sends.
            @Override
            public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
                log("onAdFailedToPlay:" + vungleError.getErrorMessage());
                notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
                notifyCloseAd();
            }


            @Override
            public void onAdImpression(@NonNull BaseAd baseAd) {
                log("onAdImpression ");
                notifyShowAd();
            }

            @Override
            public void onAdLeftApplication(@NonNull BaseAd baseAd) {

            }

            // Success makes the ad eligible for startShowAd; a null ad gives an empty creative id.
            @Override
            public void onAdLoaded(@NonNull BaseAd baseAd) {
                log("onAdLoaded ");
                String creativeId = baseAd != null ? baseAd.getCreativeId() : "";
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            }

            @Override
            public void onAdStart(@NonNull BaseAd baseAd) {

            }

        });
        //加载广告
        mInterstitialAd.load(null);
    }

    /**
     * Returns silently when the ad cannot play; no error or close is reported in that case.
     */
    private void showSplashAd() {
        if(!isLoaded()) {
            return;
        }
        log("showSplashAd ");
        mInterstitialAd.play(ctx);
    }
}
