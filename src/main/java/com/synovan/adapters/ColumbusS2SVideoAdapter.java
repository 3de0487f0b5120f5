/*
 * Adapts an SDK rewarded video ad to AdapterBase's server-to-server bidding flow. preLoadBid turns
 * the comma-separated adIdVals and an SDK bidder token into a BidRequest, and onBidResult stores
 * the returned payload and reports its price. startRequestAd then initialises the SDK and loads a
 * RewardedVideoAd whose bid string merges that payload with the saved token. startShowAd displays
 * the ad on the UI thread. The shared listener maps SDK callbacks onto the base class's notify
 * methods, so mPayload and mBidToken carry state from the bid phase into the load and must be set
 * first.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.RewardedVideoAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.videoads.RewardedVideoAdListener;

import java.util.Map;

import adcore.AdapterBase;
import adcore.ColumbusSdkHelper;
import adconfig.AdCallback;
import adconfig.AdPlatConfig2;
import adtrack.AdEventListener;
import bidding.BidRequest;
import bidding.BidResult;
import logging.LogUtil;
import app.channel.PriceUtil;

public class ColumbusS2SVideoAdapter extends AdapterBase {

    private static final String TAG = "------Columbus S2S Video ";
    public final static int ADPLAT_S2S_ID = 375;
    /**
     * Limits click reports to one per shown ad; startShowAd resets it just before each show.
     */
    private boolean isClicked = false;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Built once per adapter and attached to every new RewardedVideoAd that startRequestAd
     * creates, so all loads share these callbacks and the isClicked flag.
     */
    private RewardedVideoAdListener listener = new RewardedVideoAdListener() {
        @Override
        public void onAdClicked() {
            log("onClick");
            // The SDK may fire several clicks for one ad, and only the first reaches
            // notifyClickAd.
            if(isClicked)
            {
                return;
            }
            isClicked = true;
            notifyClickAd();
        }

        @Override
        public void onAdClosed() {
            log("onAdClosed");
            notifyCloseVideoAd();
        }

        @Override
        public void onAdLoaded() {
            // Results that arrive after the base class's timeout, or after the host Activity is
            // finishing, are dropped without notifying; ctx is cast to Activity, so the adapter
            // requires an Activity context.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdLoaded");
            notifyRequestAdSuccess();
        }

        @Override
        public void onError(NativeAdError adError) {
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdError: " + adError.getErrorCode() + " msg "+adError.getErrorMessage());
            notifyRequestAdFail(adError.getErrorCode() , adError.getErrorMessage());
        }

        @Override
        public void onLoggingImpression() {
            log("onLoggingImpression");
            notifyVideoStarted();
        }

        @Override
        public void onRewardedVideoCompleted() {
            log("onRewardedVideoCompleted");
            // A completed video is reported both as completed and as rewarded, with an empty
            // reward string.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }
    };
    private String mPayload;
    private BidResult resultBidder;
    private String mBidToken;

    public ColumbusS2SVideoAdapter(Context ctx, AdPlatConfig2 adPlatConfig, AdCallback adCallback, AdEventListener adEventListener) {
        super(ctx, adPlatConfig, adCallback, adEventListener);
    }

    private void log(String message) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + message);
    }

    @Override
    public boolean isLoaded() {
        // False until the init callback in startRequestAd has created an ad and the SDK reports it
        // loaded.
        return mRewardedVideoAd != null && mRewardedVideoAd.isAdLoaded();
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        // Kept for receiveBidResult, which needs its win and loss URLs; the payload is read later
        // by startRequestAd.
        this.resultBidder = resultBidder;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mRewardedVideoAd != null) {
            // Releases the SDK ad; the field keeps its reference until startRequestAd replaces it.
            mRewardedVideoAd.destroy();
        }
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // No bid is built on devices the helper does not accept.
        if(!ColumbusSdkHelper.getInstance().isMiUIDevice()){
            log("非小米机型不请求");
            return null;
        }
        // Expected layout is app id, app secret, placement id, so "a,b,c" yields pid "c"; fewer
        // than three parts means no bid.
        String[] idVals = adPlatConfig.adIdVals.split(",");
        if (idVals.length < 3)// 参数不足
            return null;
        String pid = idVals[2];
        // With the SDK not yet initialised, this call only starts init and returns null, so a bid
        // can come only from a later call.
        if(!ColumbusSdkHelper.getInstance().isInit()){
            ColumbusSdkHelper.getInstance().initSDK(ctx,adPlatConfig.adIdVals,null);
            return null;
        }
        // Without a token there is no bid; the token is saved because startRequestAd needs it
        // again for the load.
        String token = ColumbusSdkHelper.getInstance().getBiderToken(ctx,pid);
        if(TextUtils.isEmpty(token)){
            return null;
        }
        mBidToken = token;

        // Platform and adz ids go through PriceUtil.formatId; instl is always 0 here.
        return new BidRequest()
                .setAppId(idVals[0])
                .setPlacementId(pid)
                .setPlatId(PriceUtil.formatId(52))
                .setAdzTag(PriceUtil.formatId(adPlatConfig.platId))
                .setInstl(0)
                .setToken(mBidToken)
                .setzKey(adzConfig.adzCode)
                .setIdVal(adPlatConfig.adIdVals)
                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean winBidder, double secondPrice, String loseReason, Map<String, Object> info) {
        super.receiveBidResult(winBidder, secondPrice, loseReason, info);
        // Without a stored bid result there are no win or loss URLs to report.
        if (resultBidder == null)
            return;
        // The second price is scaled by 100 before reporting, so 0.35 is passed as 35.
        notifyDisplayWinner(winBidder, resultBidder.getNurl(), resultBidder.getLurl(), secondPrice * 100, loseReason);
    }

    @Override
    public boolean startRequestAd() {
        // True only means that SDK init was requested; the load outcome comes later through the
        // listener.
        if (ctx == null || ((Activity) ctx).isFinishing())
            return false;
        log(" 广告开始");
        String[] idVals = adPlatConfig.adIdVals.split(",");
        if (idVals.length < 3) {
            log("参数配置错误");
            return false;
        }
        String appKey = idVals[0];
        String appSecret = idVals[1];
        String pid = idVals[2];
        log("appKey : " + appKey);
        // The secret is never logged; only a mask or an empty string appears.
        log(" appSecret : " + (TextUtils.isEmpty(appSecret) ? "" : "******"));
        log(" pid : " + pid);
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(pid)) {
            log("参数配置错误");
            return false;
        }
        // The ad is created and loaded only inside the success callback, after the SDK is ready.
        ColumbusSdkHelper.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new SdkInitCallbacks.InitListener() {
            @Override
            public void onInitSucceed(final Object o) {
                // 初始化成功后请求
                // The previous ad is destroyed before a new one replaces it.
                if (mRewardedVideoAd != null) {
                    mRewardedVideoAd.destroy();
                }
                mRewardedVideoAd = new RewardedVideoAd(ctx, pid);
                mRewardedVideoAd.setAdListener(listener);
                // Combines the payload from onBidResult with the token saved by preLoadBid into
                // the bid string for this load.
                String bidPayload = ColumbusSdkHelper.getInstance().getRequestPayload(mPayload, mBidToken);
                log(" 开始请求 requestPayload " + bidPayload);
                mRewardedVideoAd.setBid(bidPayload);
                mRewardedVideoAd.loadAd();

            }

            @Override
            public void onInitFail(final Object s) {
            }
        });

        return true;
    }



    /**
     * 展示广告
     */
    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isLoaded()) {
                    isClicked = false;
                    mRewardedVideoAd.show();
                }
            }
        });
    }
}
