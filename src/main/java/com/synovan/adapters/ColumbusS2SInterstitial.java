/*
 * Connects a Columbus interstitial to the base adapter's flow of bid, load and show, and expects
 * ctx to be an Activity because every guard casts it. preLoadBid builds a bid request on MIUI
 * devices once the SDK is initialized, and it keeps the helper's token. onBidResult keeps the
 * returned payload and reports the price. startRequestAd initializes the SDK and then loads the ad
 * with a bid string built from that payload and token. The listener turns SDK events into notify
 * calls. startShowAd shows the ad on the UI thread.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad.InterstitialAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad.InterstitialAdError;
import com.zeus.gmc.sdk.mobileads.columbus.ad.interstitialad.InterstitialAdListener;

import adcore.BaseInterstitialAdapter;
import adcore.ColumbusSdkHelper;
import adconfig.AdCallback;
import adconfig.AdPlatformConfig;
import adtrack.AdRequestParams;
import bidding.BidRequest;
import bidding.BidResult;
import app.channel.PriceUtil;
import logging.LogUtil;

import java.util.Map;

public class ColumbusS2SInterstitial extends BaseInterstitialAdapter {
    public static final int ADPLAT_S2S_ID = 375;
    private static final String TAG = "------Columbus S2S Interstitial ";

    private InterstitialAd mInterstitialAd;
    /**
     * Cleared by startShowAd before each show and set by onAdClicked.
     */
    private boolean isClicked = false;
    /**
     * Stays null until onBidResult runs, and until then receiveBidResult reports nothing.
     */
    private BidResult resultBidder;
    /**
     * mPayload comes from onBidResult and mBidToken from preLoadBid; startRequestAd combines the
     * two into the bid string, so both should be set before a request starts.
     */
    private String mPayload;
    private String mBidToken;

    public ColumbusS2SInterstitial(Context context, AdPlatformConfig adPlatConfig, AdCallback adCallback, AdRequestParams adRequestParams) {
        super(context, adPlatConfig, adCallback, adRequestParams);
    }

    private void log(String log) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + log);
    }

    @Override
    public boolean isLoaded() {
        // Stays false until SDK init succeeds, because mInterstitialAd is only created in
        // onInitSucceed.
        return mInterstitialAd != null && mInterstitialAd.isAdLoaded();
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload "+mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mInterstitialAd != null) {
            mInterstitialAd.destroy();
        }
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        // The cast throws ClassCastException if ctx is a Context that is not an Activity.
        if (ctx == null || ((Activity) ctx).isFinishing())
            return null;

        if (!ColumbusSdkHelper.getInstance().isMiUIDevice()) {
            log("非小米机型不请求");
            return null;
        }

        // adIdVals needs at least three comma-separated fields: app key, secret and placement.
        // Java's split drops trailing empty fields, so "a,b," gives length 2 and no bid is made.
        String[] vals = adPlatConfig.adIdVals.split(",");
        if (vals.length < 3)
            return null;

        // When the SDK is not yet initialized, this call only starts init with no callback and
        // returns no bid; a later preLoadBid can bid once init has finished.
        if (!ColumbusSdkHelper.getInstance().isInit()) {
            ColumbusSdkHelper.getInstance().initSDK(ctx, adPlatConfig.adIdVals,null);
            return null;
        } else {
            String token = ColumbusSdkHelper.getInstance().getBiderToken(ctx,vals[2]);
            if (TextUtils.isEmpty(token))
                return null;

            // Kept so that startRequestAd can send the same token together with the payload that
            // wins the bid.
            mBidToken = token;
            BidRequest request = new BidRequest();
            request.setAppId(vals[0]);
            request.setPlacementId(vals[2]);
            request.setPlatId(PriceUtil.formatId(52));
            request.setAdzTag(PriceUtil.formatId(adPlatConfig.platId));
            request.setInstl(1);
            request.setToken(token);
            request.setzKey(adzConfig.adzCode);
            request.setIdVal(adPlatConfig.adIdVals);
            request.setAdzType(adzConfig.adzType);
            return request;
        }
    }

    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, String slotid, Map<String, Object> extra) {
        super.receiveBidResult(isWin, secondPrice, slotid, extra);

        if (resultBidder == null)
            return;
        // secondPrice is multiplied by 100 before it is reported, so 1.25 becomes 125.0.
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), secondPrice * 100, slotid);
    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        log(" 广告开始");

        String[] vals = adPlatConfig.adIdVals.split(",");
        if (vals.length < 3) {
            log("参数配置错误");
            return false;
        }

        String appKey = vals[0];
        String appSecret = vals[1];
        String pid = vals[2];

        log("appKey : "+appKey);
        // Only a mask is logged in place of the secret, and nothing is logged when it is empty.
        log(" appSecret : "+(TextUtils.isEmpty(appSecret) ? "" : "******"));
        log(" pid : "+pid);

        // A leading comma passes the length check but leaves an empty field: ",x,y" gives appKey
        // "" and the request is refused.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(pid)) {
            log("参数配置错误");
            return false;
        }

        // The ad is created and loaded only once init succeeds; init failure leads to no load and
        // is reported as a request failure, unless the request has already timed out.
        ColumbusSdkHelper.getInstance().initSDK(ctx, adPlatConfig.adIdVals, new SdkInitCallbacks.InitListener() {
            @Override
            public void onInitSucceed(Object result) {
                mInterstitialAd = new InterstitialAd(ctx,pid);
                mInterstitialAd.setAdEventListener(listener);//设置事件监听器
                // Combines the bid payload with the token saved by preLoadBid into the string that
                // setBid needs.
                String requestPayload = ColumbusSdkHelper.getInstance().getRequestPayload(mPayload, mBidToken);
                log(" 开始请求 requestPayload "+requestPayload);
                mInterstitialAd.setBid(requestPayload);
                mInterstitialAd.loadAd();//请求广告
            }

            @Override
            public void onInitFail(Object reason) {
                if (isTimeOut) {
                    return;
                }
                notifyRequestAdFail(-999, String.valueOf(reason));
            }
        });
        // Returning true only means the request has started; success or failure arrives later
        // through the notify calls.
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
                // isLoaded is checked again on the UI thread because the ad may have changed after
                // startShowAd was called.
                if (isLoaded()) {
                    isClicked = false;
                    mInterstitialAd.registerViewForInteraction();
                }
            }
        });
    }

    private InterstitialAdListener listener = new InterstitialAdListener() {

        @Override
        public void onAdError(InterstitialAdError adError) {
            // Errors that arrive after a timeout, or after the Activity has started finishing, are
            // not reported.
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdError: " + adError.getErrorCode() + " msg " + adError.getErrorMessage());
            notifyRequestAdFail(adError.getErrorCode(), adError.getErrorMessage());
        }

        @Override
        public void onAdClosed() {
            // Close is reported with no timeout check, so it reaches the callback in every case.
            log("onClose");
            notifyCloseAd();
        }

        @Override
        public void onAdLoaded() {
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdLoaded");
            notifyRequestAdSuccess();
        }

        // only the first click of each show is reported
        @Override
        public void onAdClicked() {
            log("onClick");
            if (isClicked) {
                return;
            }
            isClicked = true;
            notifyClickAd();
        }

        @Override
        public void onLoggingImpression() {
            log("onLoggingImpression");
            // The SDK's impression event is what counts as the ad being shown.
            notifyShowAd();
        }

    };

}
