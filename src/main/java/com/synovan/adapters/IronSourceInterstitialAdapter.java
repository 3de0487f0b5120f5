/*
 * Drives an ironSource demand-only interstitial, keyed by an instance id. startRequestAd reads
 * "appKey,instanceId" from the config and refuses when Plat647Sdk reports mediation mode.
 * Otherwise it initializes through Plat647Sdk, whose success callback loads the instance with
 * listener. listener turns ready, open, click, close and failure events into the base adapter's
 * notify calls. isLoaded and startShowAd query the IronSource demand-only API directly with the
 * same instance id.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;

import adcore.BaseInterstitialAdapter;
import adconfig.AdCallback;
import adconfig.AdPlatformConfig;
import adtrack.AdRequestParams;
import logging.LogUtil;

/**
 * ironsource 插屏广告适配器
 * isdemandonly
 */
public class IronSourceInterstitialAdapter extends BaseInterstitialAdapter {

    // 广告平台的ID号
    public static final int ADPLAT_ID = 647;

    /**
     * Set by startRequestAd and reused by isLoaded and startShowAd; it is null until the first
     * request has parsed the config.
     */
    private String mInstanceID; // 广告位id

    public IronSourceInterstitialAdapter(Context ctx, AdPlatformConfig adPlatConfig, AdCallback adCallback, AdRequestParams adParams) {
        super(ctx, adPlatConfig, adCallback, adParams);

    }

    /**
     * Passed to Plat647Sdk.loadInterstitial; the instance-id callbacks below carry the load and
     * show results.
     */
    public Plat647Sdk.InterstitialListener listener = new Plat647Sdk.InterstitialListener() {
        @Override
        public void onInterstitialAdReady(String instanceId) {
            log("onInterstitialAdReady:" + instanceId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onInterstitialAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
            log("onInterstitialAdLoadFailed:" + instanceId + " error:" + ironSourceError.getErrorMessage());
            notifyRequestAdFail(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
        }

        @Override
        public void onInterstitialAdOpened(String instanceId) {
            log("onInterstitialAdOpened:" + instanceId);
            notifyShowAd();
        }

        // A show failure reports the error and then a close, so the caller's close handling runs
        // even though the ad never opened.
        @Override
        public void onInterstitialAdShowFailed(String instanceId, IronSourceError ironSourceError) {
            log("onInterstitialAdShowFailed:" + instanceId + " error:" + ironSourceError.getErrorMessage());
            notifyShowAdError(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
            notifyCloseAd();
        }

        @Override
        public void onInterstitialAdClicked(String instanceId) {
            log("onInterstitialAdClicked:" + instanceId);
            notifyClickAd();
        }

        @Override
        public void onInterstitialAdClosed(String instanceId) {
            log("onInterstitialAdClosed:" + instanceId);
            notifyCloseAd();
        }

        // These two status-only callbacks are left empty; only the instance-id callbacks above
        // produce notifications.
        @Override
        public void onAdFailedToLoad(int status, String errorMessage) {

        }

        @Override
        public void onAdFailedToShow(int status, String errorMessage) {

        }

    };


    private void log(String msg) {
        String tag = "------Ironsource interstitial ";
        LogUtil.LogDByDebug(adPlatConfig.platId + tag + msg);
    }

    // 广告是否缓存成功
    @Override
    public boolean isLoaded() {
        return IronSource.isISDemandOnlyInterstitialReady(mInstanceID);
    }

    /**
     * 释放相关资源
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    /**
     * A timeout only logs and calls the base class finish(); no failure is notified here.
     */
    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    /**
     * 请求广告
     */
    @Override
    public boolean startRequestAd() {
        // With fewer than two comma-separated values there is no instance id, so the request is
        // refused.
        String[] idVals = adPlatConfig.adIdVals.split(",");

        if (idVals.length < 2) {
            return false;
        }

        String appKey = idVals[0];
        mInstanceID = idVals[1];
        log("广告开始 pid : " + mInstanceID);
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(mInstanceID)
                || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // In mediation mode this adapter never issues a demand-only load and reports the request
        // as not started.
        if (Plat647Sdk.getInstance().isMediationMode()) {
            return false;
        }

        // The load is issued only after init succeeds. This method returns true as soon as init is
        // requested, and the load result arrives later through listener. An init failure is
        // reported as a request failure.
        Plat647Sdk.getInstance().initSDK(ctx, appKey, new SdkInitCallbacks.InitListener() {
            @Override
            public void onInitSucceed(Object o) {
                log("广告开始请求");
                Plat647Sdk.getInstance().loadInterstitial(mInstanceID, listener);
            }

            @Override
            public void onInitFail(Object reason) {
                notifyRequestAdFail(-999, String.valueOf(reason));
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
            public void run() {
                // Readiness is checked again on the UI thread. If the ad is not ready nothing is
                // shown or notified, and an exception from show is only logged.
                if (IronSource.isISDemandOnlyInterstitialReady(mInstanceID)) {
                    try {
                        IronSource.showISDemandOnlyInterstitial(mInstanceID);
                    } catch (Exception ex) {
                        log("show error:" + ex.toString());
                    }
                }
            }
        });
    }

}
