package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.maticoo.sdk.ad.interstitial.InterstitialAd;
import com.maticoo.sdk.ad.interstitial.InterstitialAdListener;
import com.maticoo.sdk.core.MaticooAds;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import java.util.Map;

import adcore.AdSdkInitializer;
import adcore.BaseInterstitialAdapter;
import adconfig.AdCallback;
import adconfig.AdPlatformConfig;
import adtrack.AdRequestParams;
import bidding.BidRequest;
import bidding.BidResult;
import logging.LogUtil;

/**
 * Runs a server-to-server bidding interstitial for Maticoo. The calls must come in order:
 * preLoadBid builds a BidRequest with a bidding token and an optional price floor. onBidResult
 * then stores the winning bid, whose bid id becomes requestId, and notifies its price.
 * startRequestAd loads the placement with that bid id, and startShowAd shows it once ready.
 * receiveBidResult forwards the auction outcome with the stored bid's win and loss URLs.
 * placementId, requestId and resultBidder are the state shared between these steps.
 */
public class MaticooS2sInterstitialAdapter extends BaseInterstitialAdapter {

    public static final int ADPLAT_S2S_ID = 256;

    private static final String TAG = "------ZMaticoo S2S Interstitial ";

    /**
     * Stays empty until preLoadBid runs with the SDK initialized; load, show, readiness and
     * destroy all use it.
     */
    private String placementId = "";
    /**
     * The bid id from onBidResult; startRequestAd refuses to load while it is empty.
     */
    private String requestId;
    /**
     * The bid result kept so receiveBidResult can pass its nurl and lurl on to
     * notifyDisplayWinner.
     */
    private BidResult resultBidder;

    /**
     * Makes a display failure report the show error and the close only once per load. loadInter
     * resets it.
     */
    private boolean isReportShowError = false;


    public MaticooS2sInterstitialAdapter(Context ctx, AdPlatformConfig adPlatConfig, AdCallback adCallback, AdRequestParams adParams) {
        super(ctx, adPlatConfig, adCallback, adParams);
    }

    private InterstitialAdListener mInterstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onAdLoadSuccess(MaticooIds ids) {
            log("onAdLoadSuccess ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdLoadFailed(MaticooIds ids, ComponentError error) {
            // The built message is used only for logging; the notification below takes the code
            // and message from the error itself.
            String errMsg = "";
            if (error != null) {
                errMsg += "errcode: " + error.getErrorCode() + " errMsg: " + error.getMessage();
            }
            log("onAdLoadFailed " + errMsg);
            // A null error is still reported as a failure, with code -999 and an empty message.
            if (error == null) {
                notifyRequestAdFail(-999, "");
                return;
            }
            notifyRequestAdFail(error.getErrorCode(), error.getMessage());
        }

        @Override
        public void onAdDisplayed(MaticooIds ids) {
            log("onAdDisplayed ");
            notifyShowAd();
        }

        @Override
        public void onAdDisplayFailed(MaticooIds ids, ComponentError error) {
            String errMsg = "";
            if (error != null) {
                errMsg += "errcode: " + error.getErrorCode() + " errMsg: " + error.getMessage();
            }
            log("onAdDisplayFailed " + errMsg);
            if (isReportShowError) return;
            isReportShowError = true;
            if (error == null) {
                notifyShowAdError(-999, "");
            } else {
                notifyShowAdError(error.getErrorCode(), error.getMessage());
            }
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(MaticooIds ids) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdClosed(MaticooIds ids) {
            log("onAdClosed ");
            notifyCloseAd();
        }

    };


    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    // 广告是否缓存成功
    @Override
    public boolean isLoaded() {
        return InterstitialAd.isReady(placementId);
    }

    // 竞价结果：记录竞价信息并通知出价
    @Override
    public void onBidResult(BidResult result) {
        log(" onBidResult");

        this.resultBidder = result;

        // The bid id is what loadInter passes to loadAd, so a load can only follow a bid result.
        requestId = result.getBidId();
        notifyBidPrice(result.getPrice());

    }

    /**
     * 释放相关资源
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Destroys the placement's ad before detaching the listener.
        InterstitialAd.destroy(placementId);
        // The listener is detached from the placement and kept, so a later loadInter registers it
        // again.
        InterstitialAd.setAdListener(placementId, null);
    }

    /**
     * 封装 竞价的 BidRequest
     */
    @Override
    public BidRequest preLoadBid() {

        log(" preLoadBid:" + adPlatConfig.adIdVals);
        String[] idVals = adPlatConfig.adIdVals.split(",");

        if (idVals.length < 2) {
            return null;
        }

        String appid = idVals[0];
        // If the SDK is not initialized, this call starts initialization and returns null, so this
        // round sends no bid and a later preLoadBid can.
        if (AdSdkInitializer.getInstance().isInit()) {
            placementId = idVals[1];
            // The same timestamp is used for the token and the request.
            long timestamp = System.currentTimeMillis();
            String token = MaticooAds.getBiddingToken(placementId, timestamp);
            BidRequest bidRequest = new BidRequest();
            bidRequest.setAppId(appid)
                    .setPlacementId(placementId)
                    .setPlatId("163")
                    .setAdzTag(adPlatConfig.platId + "")
                    .setToken(token)
                    .setTimestamp(timestamp)
                    .setzKey(adzConfig.adzCode)
                    .setAdzType(adzConfig.adzType);
            // The floor is sent unless the custom parameter is exactly "0". A missing parameter is
            // not equal to "0", so a floor is sent then too.
            boolean isFloor = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "0");
            if (isFloor) {
                bidRequest.setS2s_return_floor_price(isFloor);
                // The floor is the configured price, sent as a CPM in USD.
                double bidFloor = getConfigAdPrice(); // cpm 单位：美元
                bidRequest.setBidFloor(bidFloor);
                bidRequest.setBidFloorCur("USD");
            }
            return bidRequest;
        } else {
            AdSdkInitializer.getInstance().initSDK(ctx, appid, null);
            return null;
        }
    }

    @Override
    public void receiveBidResult(boolean isWin, double price, String loseReason, Map<String, Object> extraMap) {
        // The base class handles the outcome first. Without a stored bid result there are no win
        // or loss URLs to report.
        super.receiveBidResult(isWin, price, loseReason, extraMap);
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), price, loseReason);
    }

    /**
     * 请求广告
     */
    @Override
    public boolean startRequestAd() {
        boolean isFinishing = false;
        if (ctx != null) {
            isFinishing = ((Activity) ctx).isFinishing();
        }
        // Without a bid id from onBidResult there is nothing to load, so the request is refused.
        if (ctx == null || isFinishing || TextUtils.isEmpty(requestId)) {
            return false;
        }
        log("startRequestAd ");
        loadInter();
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {
                // isLoaded is checked again on the UI thread. If the ad is not ready, nothing is
                // shown and no error is notified.
                if (isLoaded()) {
                    InterstitialAd.showAd(placementId);
                }
            }
        });
    }

    private void loadInter() {
        // The listener is registered before loadAd, so the load callbacks reach it; this also
        // re-registers it after onFinishClearCache detached it.
        InterstitialAd.setAdListener(placementId, mInterstitialAdListener);
        // 使用竞价返回的 bidId 加载广告
        InterstitialAd.loadAd(placementId, requestId);
        isReportShowError = false;
    }

}
