/*
 * Bids for and plays a server-to-server rewarded video through the Vungle SDK. preLoadBid splits
 * adIdVals, stores the placement id, makes sure the SDK is initialized, and builds a BidRequest
 * with a bidding token and, by default, a floor price. onBidResult keeps the returned markup.
 * startRequestAd then loads a RewardedAd for that placement and markup, and startShowAd plays it
 * on the UI thread once isLoaded holds. mRewardedAdListener maps the SDK's lifecycle callbacks
 * onto the adapter's notify calls.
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
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import java.util.Map;

import bidding.BidRequest;
import bidding.BidResult;
import config.AdCallback;
import config.AdPlatConfig2;
import core.AdapterBase;
import core.VungleSdkManager;
import lifecycle.ActivityTracker;
import listeners.AdEventListener;
import logging.LogUtil;
import app.channel.PriceUtil;

public class VungleRewardedAdapter extends AdapterBase {

    private RewardedAd mRewardedAd;

    /**
     * Set by preLoadBid and read by startRequestAd, so a bid round has to come first.
     */
    private String placementId = null;
    /**
     * Markup from the winning bid, passed to load.
     */
    private String adMarkup;
    private BidResult resultBidder;

    public final static int ADPLAT_S2S_ID = 790;

    public VungleRewardedAdapter(Context context, AdPlatConfig2 adPlatConfig, AdCallback adCallback, AdEventListener adEventListener) {
        super(context, adPlatConfig, adCallback, adEventListener);
    }

    private void log(String msg) {
        String logText = adPlatConfig.platId + "------Vungle S2S Video " + msg;
        LogUtil.LogDByDebug(logText);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        // There are no checks here: the placement id and markup come straight from the earlier bid
        // steps, and each request replaces the previous RewardedAd.
        mRewardedAd = new RewardedAd(ctx, placementId, new AdConfig());
        mRewardedAd.setAdListener(mRewardedAdListener);
        mRewardedAd.load(adMarkup);

        return true;
    }

    @Override
    public boolean isLoaded() {
        // canPlayAd is asked each time, so the answer follows the SDK's own state.
        return ( null != mRewardedAd && mRewardedAd.canPlayAd());
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");

        if (null == ctx || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, since the ad may have stopped being playable
                // after the post.
                if (isLoaded()) {
                    mRewardedAd.play(ctx);
                }
            }
        });
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
    }

    @Override
    public void receiveBidResult(boolean isWin, double price, String expirationDuration, Map<String, Object> extra) {
        super.receiveBidResult(isWin, price, expirationDuration, extra);
        if (resultBidder == null) {
            return;
        }
        // The win URL is passed on unchanged, with no macro substitution.
        final String adWinUrl = resultBidder.getNurl();
        notifyDisplayWinner(isWin, adWinUrl, resultBidder.getLurl(), price, expirationDuration);
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        resultBidder = bidResult;
        adMarkup = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 2) {
            return null;
        }
        String appId = adIdVals[0];
        placementId = adIdVals[1];

        // An uninitialized SDK gets initialization started and no bid this round.
        if (!VungleSdkManager.getInstance().isInit()){
            VungleSdkManager.getInstance().initSDK(ctx, appId, null);
            log(" vungle s2s not init");
            return null;
        }

        // The token is fetched synchronously using the application context of the current top
        // Activity.
        String token = VungleAds.getBiddingToken(ActivityTracker.getTopActivity().getApplicationContext());
        BidRequest bidRequest = new BidRequest()
                .setAppId(appId)
                .setPlacementId(placementId)
                .setPlatId(PriceUtil.toStr(7))
                .setAdzTag(PriceUtil.toStr(adPlatConfig.platId))
                .setInstl(0)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);

        // The floor is requested unless the custom param is exactly "0"; an absent param also
        // requests it, since TextUtils.equals(null, "0") is false.
        boolean requireFloor = !TextUtils.equals(adzConfig.customParams.get("s2s_return_floor_price"), "0");

        if (requireFloor) {
            bidRequest.setS2s_return_floor_price(requireFloor);
            // The floor comes from getConfigAdPrice and is stated in USD.
            bidRequest.setBidFloor(getConfigAdPrice());
            bidRequest.setBidFloorCur("USD");
        }

        return bidRequest;
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut ");
    }

    private RewardedAdListener mRewardedAdListener = new RewardedAdListener() {
        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
            // The close is reported when playback ends.
            notifyCloseVideoAd();
        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            // The impression is reported as the video start.
            notifyVideoStarted();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdRewarded(@NonNull BaseAd baseAd) {
            log("onAdRewarded ");
            // A reward also counts as completion, and the reward is reported with an empty string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToLoad " + vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getCode(), vungleError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToPlay ");
            // A play failure reports the error and then closes, so callers waiting for a close
            // still get one.
            notifyShowAdError(vungleError.getCode(), vungleError.getErrorMessage());
            notifyCloseVideoAd();
        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            // Falls back to an empty creative id when baseAd is null, before success is reported.
            String creativeId = (baseAd != null) ? baseAd.getCreativeId() : "";
            // 设置 creativeId
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }
    };
}
