/*
 * Runs a server-to-server bidding flow for Maticoo rewarded video. preLoadBid initializes the SDK
 * if needed and stores the placement id shared by the other methods. It then builds a bid request
 * from a bidding token and timestamp, adding a USD floor unless disabled. onBidResult keeps the
 * result, takes its bid id as the load request id and reports the price, and receiveBidResult
 * forwards the win or loss with the result's notice URLs. The calls must come in order, because
 * startRequestAd loads only once a bid id exists and startShowAd shows only a placement that
 * reports ready.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.maticoo.sdk.ad.video.RewardedVideoAd;
import com.maticoo.sdk.ad.video.RewardedVideoListener;
import com.maticoo.sdk.core.MaticooAds;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import adcore.AdapterBase;
import adcore.AdSdkInitializer;
import adconfig.AdCallback;
import adconfig.VideoAdConfig;
import adtrack.AdEventListener;
import bidding.BidRequest;
import bidding.BidResult;
import logging.LogUtil;

import java.util.Map;

public class MaticooRewardedVideoS2SAdapter extends AdapterBase {
    public static final int ADPLAT_S2S_ID = 256;//平台ID
    private static final String TAG = "------ZMaticoo S2S Video ";
    /**
     * Last bid result, null until onBidResult runs; receiveBidResult needs it for the notice URLs.
     */
    private BidResult result;
    /**
     * Bid id of the last result, passed to loadAd; startRequestAd refuses to load while it is
     * empty.
     */
    private String requestId;
    public MaticooRewardedVideoS2SAdapter(Context ctx, VideoAdConfig cfg, AdCallback adCallback, AdEventListener adEventListener) {
        super(ctx, cfg, adCallback, adEventListener);
    }
    /**
     * Set only by preLoadBid after the SDK is initialized; every load, show, readiness and destroy
     * call is keyed by it.
     */
    private String placementID = "";
    private boolean isReportShowError = false;

    @Override
    public boolean startRequestAd() {
        if (ctx != null && !((Activity) ctx).isFinishing() && !TextUtils.isEmpty(requestId)) {
            log("startRequestAd ");
            loadVideo();
            return true;
        }
        return false;
    }

    @Override
    public void startShowAd(){
        log("startShowAd");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Readiness is checked inside the runnable, so it reflects the state when the
                    // UI thread runs it.
                    if (isLoaded()) {
                        RewardedVideoAd.showAd(placementID);
                    }
                }
            });
        }
    }

    @Override
    public boolean isLoaded(){
        return RewardedVideoAd.isReady(placementID);
    }

    private void loadVideo(){
        log("loadVideo ");
        // The listener is registered before loadAd so this load's callbacks reach it.
        RewardedVideoAd.setAdListener(placementID,mRewardedVideoListener);
        RewardedVideoAd.loadAd(placementID,requestId);
        isReportShowError = false;
    }
    private void log(String info){
        LogUtil.LogDByDebug(adPlatConfig.platId+TAG + info);
    }
    private RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {
        // A reward sends both the rewarded and the completed notification with an empty reward
        // string, since the SDK's own completed callback below sends nothing.
        public void onRewardedVideoAdRewarded(MaticooIds maticooIds) {
            log("onRewardedVideoAdRewarded ");
            notifyVideoRewarded("");
            notifyVideoCompleted();
        }

        @Override
        public void onRewardedVideoAdShowed(MaticooIds maticooIds) {

        }

        @Override
        public void onRewardedVideoAdShowFailed(MaticooIds maticooIds, ComponentError componentError) {
            log("onRewardedVideoAdShowFailed ");
            // Only the first show failure after a load is reported; loadVideo resets the flag.
            if (isReportShowError) {
                return;
            }
            isReportShowError = true;
            notifyShowAdError(componentError.getErrorCode(),componentError.getMessage());
        }

        @Override
        public void onRewardedVideoAdClicked(MaticooIds maticooIds) {
            log("onRewardedVideoAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onRewardedVideoAdClosed(MaticooIds maticooIds) {
            log("onRewardedVideoAdClosed ");
            notifyCloseVideoAd();
        }

        @Override
        public void onRewardedVideoAdCompleted(MaticooIds maticooIds) {
        }

        @Override
        public void onRewardedVideoAdStarted(MaticooIds maticooIds) {
            log("onRewardedVideoAdStarted ");
            notifyVideoStarted();
        }

        @Override
        public void onRewardedVideoAdLoadSuccess(MaticooIds maticooIds) {
            log("onRewardedVideoAdLoadSuccess ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onRewardedVideoAdLoadFailed(MaticooIds maticooIds, ComponentError componentError) {
            // A null error is reported as code -999 with an empty message.
            String errorMsg = "";
            if(componentError!=null){
                errorMsg = "errcode: "+componentError.getErrorCode()+" errMsg: "+ componentError.getMessage();
            }
            log("onRewardedVideoAdLoadFailed "+errorMsg);
            if (componentError == null) {
                notifyRequestAdFail(-999, "");
                return;
            }
            notifyRequestAdFail(componentError.getErrorCode(),componentError.getMessage());
        }
    };

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        // adIdVals holds "appId,placementId"; fewer than two entries gives no bid request.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2) {
            return null;
        }
        // First call only starts initialization and returns null, leaving placementID unset, so
        // this round has no bid.
        if (!AdSdkInitializer.getInstance().isInit()) {
            AdSdkInitializer.getInstance().initSDK(ctx, adIds[0], null);
            return null;
        }
        placementID = adIds[1];
        // The same timestamp is used for the token and the request.
        long timestamp = System.currentTimeMillis();
        String token = MaticooAds.getBiddingToken(placementID, timestamp);
        BidRequest bidRequest = new BidRequest()
                .setAppId(adIds[0])
                .setPlacementId(placementID)
                .setPlatId("163")
                .setAdzTag(adPlatConfig.platId+"")
                .setToken(token)
                .setTimestamp(timestamp)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
        // Any value other than "0" enables the floor, including a missing key: get returns null,
        // and TextUtils.equals(null, "0") is false.
        String s2s_return_floor_price =
                adzConfig.customParams.get("s2s_return_floor_price");
        boolean isFloor = false;
        if (!TextUtils.equals(s2s_return_floor_price, "0")) {
            isFloor = true;
        }
        if (isFloor) {
            bidRequest.setS2s_return_floor_price(isFloor);
            // The floor is the configured ad price, sent in USD.
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }
        return bidRequest;
    }

    @Override
    public void onBidResult(BidResult result) {
        log(" onBidResult");
        this.result = result;
        // The bid id becomes the load request id, which lets startRequestAd proceed.
        requestId = result.getBidId();
        notifyBidPrice(result.getPrice());
    }

    @Override
    public void receiveBidResult(boolean isWin, double ecpm, String loseReason, Map<String, Object> extra) {
        super.receiveBidResult(isWin, ecpm, loseReason, extra);
        // Without a bid result, only the base class handling runs and no win or loss notice is
        // sent.
        if (result == null) return;
        notifyDisplayWinner(isWin, result.getNurl(), result.getLurl(), ecpm, loseReason);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        RewardedVideoAd.destroy(placementID);
        // The listener is detached from the placement and kept, so a later loadVideo registers it
        // again.
        RewardedVideoAd.setAdListener(placementID, null);
    }

}
