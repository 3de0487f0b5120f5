/*
 * Holds the GalviZo interstitial slot but never serves an ad: isLoaded and startRequestAd both
 * return false, and the show and cache callbacks only log. Its one effect is in preLoadBid, which
 * starts SDK initialization when it has not been done and then always returns no bid request.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import adcore.GalviZoSdkHelper;
import adcore.BaseInterstitialAdapter;
import adconfig.AdCallback;
import adconfig.AdPlatformConfig;
import adtrack.AdRequestParams;
import bidding.BidRequest;
import bidding.BidResult;
import logging.LogUtil;

public class GalviZoS2SInterstitial extends BaseInterstitialAdapter {
    public static final int ADPLAT_S2S_ID = 456;
    private static final String TAG = "------GalviZo S2S Interstitial ";

    public GalviZoS2SInterstitial(Context context, AdPlatformConfig adPlatConfig, AdCallback adCallback, AdRequestParams adRequestParams) {
        super(context, adPlatConfig, adCallback, adRequestParams);
    }

    private void log(String log) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + log);
    }


    @Override
    public boolean isLoaded() {
        return false;
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid adPlatConfig.adIdVals "+adPlatConfig.adIdVals);

        if (ctx == null || ((Activity)ctx).isFinishing()){
            return null;
        }

        String []vals = adPlatConfig.adIdVals.split(",");
        // Length is 0 only when adIdVals holds nothing but commas, such as ",,", because split
        // drops trailing empty fields.
        if(vals.length < 1) {
            return null;
        }

        if (!GalviZoSdkHelper.getInstance().isInit()){
            log(" GalviZo no init ");
            // Init runs with no callback, and a null bid request is returned whether or not init
            // is needed.
            GalviZoSdkHelper.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
        }

        return null;
    }

    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, String slotid, Map<String, Object> extra) {
        // No bid result is kept, so there is nothing to report beyond the base class.
        super.receiveBidResult(isWin, secondPrice, slotid, extra);
    }

    @Override
    public boolean startRequestAd() {
        log(" startRequestAd ");

        // Returns false, so a request never starts and none of the load callbacks follow.
        return false;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
    }
}
