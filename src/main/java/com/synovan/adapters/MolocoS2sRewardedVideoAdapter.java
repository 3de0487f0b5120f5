/*
 * Runs the Moloco rewarded interstitial through server-to-server bidding. preLoadBid starts SDK
 * init if needed and returns no bid that round. Once the SDK is up, it fetches a bid token,
 * waiting for it for a bounded time, and builds a BidRequest. onBidResult stores the bid and
 * payload and reports the price. receiveBidResult fills the win-price macro and reports the
 * outcome. startRequestAd refuses until a payload is stored, then creates the ad and loads it with
 * that payload. The show listener reports start, fires the billing URL off the UI thread, and
 * reports reward, completion and close.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;
import com.moloco.sdk.publisher.RewardedInterstitialAd;
import com.moloco.sdk.publisher.RewardedInterstitialAdShowListener;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import adcore.AdapterBase;
import adcore.MolocoSdkManager;
import adconfig.AdCallback;
import adconfig.AdPlatConfig2;
import adtrack.AdEventListener;
import bidding.BidRequest;
import bidding.BidResult;
import logging.LogUtil;
import threadpool.ThreadPoolUtil;
import net.HttpUtils;
import app.channel.PriceUtil;

public class MolocoS2sRewardedVideoAdapter extends AdapterBase {
    public static final int ADPLAT_S2S_ID = 415;

    private RewardedInterstitialAd videoAd;
    /**
     * Last bid result; its notice, loss and billing URLs are read in receiveBidResult and
     * onAdShowSuccess.
     */
    private BidResult resultBidder;
    /**
     * Bid payload passed to load; startRequestAd fails while it is empty.
     */
    private String mPayload;
    /**
     * Built in preLoadBid and reused by createRewardedInterstitial, so preLoadBid must have run
     * before startRequestAd.
     */
    private MediationInfo mediationInfo;
    /**
     * Written by the token callback and read after the latch wait in preLoadBid.
     */
    private String token;

    public MolocoS2sRewardedVideoAdapter(Context ctx, AdPlatConfig2 cfg, AdCallback adCallback, AdEventListener adapterListener) {
        super(ctx, cfg, adCallback, adapterListener);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Moloco S2S Video ";
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public boolean isLoaded() {
        if (videoAd != null) {
            log("isLoaded " + videoAd.isLoaded());
        }
        return videoAd != null && videoAd.isLoaded();
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");

        String[] sArray = adPlatConfig.adIdVals.split(",");
        if (sArray.length < 2) {
            log("参数配置错误 ");
            return null;
        }
        String appId = sArray[0];
        String placementId = sArray[1];
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            return null;
        }
        mediationInfo = new MediationInfo("Adv");

        // While the SDK is not initialised, this call only starts init with the mediation info and
        // app id and returns no bid; bidding starts on a later call.
        if (!MolocoSdkManager.getInstance().isInit()) {
            MolocoSdkManager.getInstance().setMediationInfo(mediationInfo);
            MolocoSdkManager.getInstance().initSDK(ctx, appId, null);
            return null;
        }

        // The callback counts down only on success, so on an error the wait runs until its
        // timeout.
        CountDownLatch latch = new CountDownLatch(1);
        // A token from an earlier round must not stand in for this one.
        token = null;
        log("Moloco getBidToken");
        Moloco.getBidToken(mediationInfo, ctx, new MolocoBidTokenListener() {
            @Override
            public void onBidTokenResult(@NonNull String bidToken, @Nullable MolocoAdError.ErrorType errorType) {
                if (errorType != null) {
                    log("onBidTokenResult errorCode " + errorType.getErrorCode() + " msg " + errorType.getDescription());
                }
                if (errorType == null && latch != null) {
                    token = bidToken;
                    latch.countDown();
                }
            }
        });

        try {
            log("latch await");
            // The wait in milliseconds comes from the moloco_token_wait_time custom param, with
            // 150 as the default, and blocks the calling thread for that long at most.
            latch.await(PriceUtil.parseIntOrDefault(adzConfig.customParams.get("moloco_token_wait_time"), 150), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            Thread.currentThread().interrupt();
            return null;
        }

        // An empty token covers both a timeout and an error result, and means no bid this round.
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        log("Moloco getBidToken success ");
        BidRequest bidRequest = new BidRequest()
                .setAppId(appId)
                .setPlacementId(placementId)
                .setIdVal(adPlatConfig.adIdVals)
                .setPlatId(PriceUtil.toPlatString(168))
                .setAdzTag(PriceUtil.toPlatString(adPlatConfig.platId))
                .setInstl(0)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
        // The floor is sent unless the param is exactly "0"; a missing param gives null, which is
        // not equal to "0", so the floor is sent.
        boolean s2s_return_floor_price = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "0");
        if (s2s_return_floor_price) {
            bidRequest.setS2s_return_floor_price(s2s_return_floor_price);
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }
        return bidRequest;
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        this.resultBidder = bidResult;
        // Kept for startRequestAd, which loads the ad from this payload.
        mPayload = bidResult.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void receiveBidResult(boolean isWinner, double winnerPrice, String winnerPlat, Map<String, Object> extra) {
        log(" receiveBidResult " + isWinner + " price " + winnerPrice);
        // The base class is told of the outcome before the bid check, so it runs even when no bid
        // result is stored.
        super.receiveBidResult(isWinner, winnerPrice, winnerPlat, extra);

        if (resultBidder == null) return;
        String iurl = resultBidder.getNurl();
        String lurl = resultBidder.getLurl();
        // The macro gets winnerPrice times 1000 before formatting; for example 0.0025 becomes 2.5.
        // The loss URL is passed on unchanged.
        if (!TextUtils.isEmpty(iurl) && iurl.contains("${AUCTION_MINIMUM_BID_TO_WIN}")) {
            iurl = iurl.replace("${AUCTION_MINIMUM_BID_TO_WIN}", PriceUtil.formatPrice(winnerPrice * 1000, ""));
        }
        notifyDisplayWinner(isWinner, iurl, lurl, winnerPrice, winnerPlat);
    }


    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] sArray = adPlatConfig.adIdVals.split(",");
        if (sArray.length < 2) {
            log("参数配置错误 ");
            return false;
        }

        String appId = sArray[0];
        String placementId = sArray[1];

        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(placementId) && ctx != null && !((Activity) ctx).isFinishing()) {
            // No payload means no bid result has arrived yet, so no ad is created.
            if (TextUtils.isEmpty(mPayload)) {
                return false;
            }
            // Creation is asynchronous; returning true only means it started, and success or
            // failure is reported from the callbacks.
            Moloco.createRewardedInterstitial(mediationInfo, placementId, null, new Function2<RewardedInterstitialAd, MolocoAdError.AdCreateError, Unit>() {
                @Override
                public Unit invoke(RewardedInterstitialAd rewardedInterstitialAd, MolocoAdError.AdCreateError adCreateError) {
                    // A null ad is reported as a request failure with the create error's code and
                    // description; otherwise the ad is kept and loaded with the stored payload.
                    if (rewardedInterstitialAd == null) {
                        log("createRewardedInterstitial null");
                        notifyRequestAdFail(adCreateError.getErrorCode(), adCreateError.getDescription());
                    } else {
                        videoAd = rewardedInterstitialAd;
                        videoAd.load(mPayload, videoAdListener);
                    }
                    return Unit.INSTANCE;
                }
            });
            return true;
        }
        return false;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // isLoaded already requires a non-null ad that the SDK reports as loaded.
                    if (isLoaded() && videoAd != null) {
                        videoAd.show(showListener);
                    }
                }
            });
        }
    }

    /**
     * Load outcomes map to request success or failure, using the error type's code on failure.
     */
    public AdLoad.Listener videoAdListener = new AdLoad.Listener() {
        public void onAdLoadFailed(@NonNull MolocoAdError error) {
            log("onLoadFailed: " + error.getErrorType().getErrorCode() + " " + error.getDescription());
            notifyRequestAdFail(error.getErrorType().getErrorCode(), error.getDescription());
        }

        public void onAdLoadSuccess(@NonNull MolocoAd ad) {
            log("onLoadSuccessed");
            notifyRequestAdSuccess();
        }
    };

    public RewardedInterstitialAdShowListener showListener = new RewardedInterstitialAdShowListener() {
        public void onAdClicked(@NonNull MolocoAd ad) {
            log("onAdClicked");
            notifyClickAd();
        }

        public void onAdHidden(@NonNull MolocoAd ad) {
            log("onAdHidden");
            notifyCloseVideoAd();
        }

        public void onAdShowFailed(@NonNull MolocoAdError error) {
            log("onAdShowFailed");
            notifyShowAdError(error.getErrorType().getErrorCode(), error.getDescription());
        }

        public void onAdShowSuccess(@NonNull MolocoAd ad) {
            log("onAdShowSuccess");
            notifyVideoStarted();
            // Billing is fired only when a bid result with a billing URL exists, and on a pool
            // thread, so the network call does not run in the show callback.
            if (resultBidder != null && !TextUtils.isEmpty(resultBidder.getBurl())) {
                // Read here, so a later bid result does not change which bid is billed.
                final String burl = resultBidder.getBurl();
                ThreadPoolUtil.runOnThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        if (!TextUtils.isEmpty(burl)) {
                            HttpUtils.requestUrl(burl, 1000);
                        }
                    }
                });
            }
        }

        // Only logged; completion is reported from onUserRewarded.
        @Override
        public void onRewardedVideoCompleted(@NonNull MolocoAd ad) {
            log("onRewardedVideoCompleted");
        }

        @Override
        public void onRewardedVideoStarted(@NonNull MolocoAd ad) {
            log("onRewardedVideoStarted");
        }

        @Override
        public void onUserRewarded(@NonNull MolocoAd ad) {
            // Reward is reported before completion, both only when the SDK grants the reward.
            log("onUserRewarded");
            notifyVideoRewarded("");
            notifyVideoCompleted();
        }
    };

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The ad is destroyed and dropped, so isLoaded returns false until a new ad is created.
        if (videoAd != null) {
            videoAd.destroy();
            videoAd = null;
        }
    }

}
