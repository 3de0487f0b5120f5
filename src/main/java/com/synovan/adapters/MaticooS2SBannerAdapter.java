/*
 * Takes part in a server-side bid for a banner slot, then loads and shows the banner that won.
 * preLoadBid reads "appId,placementId" from adIdVals and builds a BidRequest. The first call may
 * only start SDK init and return null. onBidResult stores the bid, and the bid id becomes
 * requestId. receiveBidResult sends the win or loss notice using that stored bid. startRequestAd
 * loads the banner for requestId, and the listener keeps the ready view. startShowAd attaches that
 * view on the UI thread, and onFinishClearCache removes it and destroys the ad. So the calls must
 * run in this order: preLoadBid, onBidResult, startRequestAd, startShowAd.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.maticoo.sdk.ad.banner.BannerAd;
import com.maticoo.sdk.ad.banner.BannerAdListener;
import com.maticoo.sdk.ad.banner.BannerAdOptions;
import com.maticoo.sdk.core.MaticooAds;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import java.util.Map;

import adcore.AdSdkInitializer;
import adcore.BaseBannerAdapter;
import adconfig.AdCallback;
import adconfig.AdPlatConfig;
import adtrack.AdPlatParams;
import stats.ErrorReporter;
import bidding.BidRequest;
import bidding.BidResult;
import logging.LogUtil;

/**
 * Maticoo S2S Banner
 */
public class MaticooS2SBannerAdapter extends BaseBannerAdapter {

    /**
     * 渠道的id
     */
    public static final int ADPLAT_S2S_ID = 256;

    /**
     * 渠道log标识
     */
    private static final String TAG = "------ZMaticoo S2S Banner ";
    //banner广告实例
    private BannerAd mBannerAd;
    /**
     * Set only by a preLoadBid call that gets past SDK init; loadBanner reuses it, so a load needs
     * that earlier call.
     */
    private String placementId;
    /**
     * Bid id from onBidResult, passed to loadAd; while it is empty, startRequestAd refuses to
     * load.
     */
    private String requestId;
    /**
     * Holds the notice URLs for the win or loss report; null means no bid result has arrived.
     */
    private BidResult resultBidder;
    /**
     * View from onBannerAdReady, kept until startShowAd attaches it or onFinishClearCache removes
     * it.
     */
    private View cacheView = null;
    /**
     * Nothing shown here clears this flag, so at most one show error is passed on per adapter
     * instance.
     */
    private boolean isReportShowError = false;

    public MaticooS2SBannerAdapter(ViewGroup container, Context ctx, AdPlatConfig adPlatConfig, AdCallback adCallback, AdPlatParams adPlatParams) {
        super(container, ctx, adPlatConfig, adCallback, adPlatParams);
    }

    private void loadBanner(String placementId) {
        // With auto refresh off, a new banner comes only from another startRequestAd.
        BannerAdOptions options = new BannerAdOptions.Builder(placementId).setAutoRefresh(false).build();
        mBannerAd = new BannerAd(ctx, options);
        // The listener is set before loadAd so that this load's callbacks reach the adapter.
        mBannerAd.setAdListener(mBannerAdListener);
        mBannerAd.loadAd(requestId);
    }

    private void showBannerView(View bannerAdView) {
        try {
            // An Android view may have only one parent, and adding an attached view throws, so it
            // is detached first.
            if (bannerAdView.getParent() != null) {
                ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
            }

            // Full width and its own height, centred in the container.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addAdView(bannerAdView, layoutParams);
        } catch (Exception e) {
            // Failures are logged and reported here rather than thrown out of the UI-thread
            // runnable.
            log("showBannerView Exception " + e.getMessage());
            ErrorReporter.reportError(new Throwable("show zmaticoo banner error " + e.toString()));
        }
    }

    @Override
    public void onBidResult(BidResult resultBidder) {
        log(" onBidResult");
        this.resultBidder = resultBidder;
        this.requestId = resultBidder.getBidId();
        notifyBidPrice(resultBidder.getPrice());
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId +TAG + msg);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");
        // The ready view is removed when there is one; the banner ad is destroyed whenever one
        // exists.
        if (rootView != null && cacheView != null) {
            rootView.removeView(cacheView);
            cacheView = null;
        }
        if (mBannerAd != null) {
            mBannerAd.destroy();
            mBannerAd = null;
        }
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        // For example, "abc,123" gives appId "abc" and placement "123"; with fewer than two parts
        // no bid is made.
        String[] idVals = adPlatConfig.adIdVals.split(",");
        if (idVals.length < 2) {
            return null;
        }
        // Starts init and skips this round; a bid is built only on a later call, after init.
        if (!AdSdkInitializer.getInstance().isInit()) {
            AdSdkInitializer.getInstance().initSDK(ctx, idVals[0], null);
            return null;
        }
        placementId = idVals[1];
        // The same time stamp goes into the token and into the request.
        long requestTime = System.currentTimeMillis();
        String token = MaticooAds.getBiddingToken(placementId, requestTime);
        BidRequest bidRequest = new BidRequest();
        bidRequest.setAppId(idVals[0]);
        bidRequest.setPlacementId(placementId);
        bidRequest.setPlatId("163");
        bidRequest.setAdzTag(adPlatConfig.platId + "");
        bidRequest.setToken(token);
        bidRequest.setTimestamp(requestTime);
        bidRequest.setzKey(adzConfig.adzCode);
        bidRequest.setAdzType(adzConfig.adzType);
        return bidRequest;
    }

    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, String loseReason, Map<String, Object> extra) {
        super.receiveBidResult(isWin, secondPrice, loseReason, extra);
        // The base class is always told; the notice with the bid's URLs is sent only when a bid
        // was stored.
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), secondPrice, loseReason);
    }

    @Override
    public boolean startRequestAd() {
        // A bid result must already have set requestId, and the Activity must still be alive.
        if (ctx == null || ((Activity) ctx).isFinishing() || TextUtils.isEmpty(requestId)) {
            return false;
        }
        log("startRequestAd ");
        loadBanner(placementId);
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If onBannerAdReady has not delivered a view yet, nothing is shown.
                if (cacheView != null) {
                    showBannerView(cacheView);
                }
            }
        });

    }

    private BannerAdListener mBannerAdListener = new BannerAdListener() {
        @Override
        public void onBannerAdReady(MaticooIds maticooIds, View view) {
            // A ready callback without a view counts as a failed request, with code -999.
            if (view != null) {
                cacheView = view;
                log("onBannerAdReady ");
                notifyRequestAdSuccess();

            } else {
                log("onBannerAdFailed ");
                notifyRequestAdFail(-999, "view is null");

            }
        }

        @Override
        public void onBannerAdShow(MaticooIds maticooIds) {
            log("onBannerAdShow ");
            notifyShowAd();
        }

        @Override
        public void onBannerAdClicked(MaticooIds maticooIds) {
            log("onBannerAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onBannerAdClosed(MaticooIds maticooIds) {

        }

        @Override
        public void onBannerAdShowFailed(MaticooIds maticooIds, ComponentError componentError) {
            log("onBannerAdShowFailed ");
            if (isReportShowError) {
                return;
            }
            isReportShowError = true;
            notifyShowAdError(componentError.getErrorCode(),componentError.getMessage());
        }

        @Override
        public void onBannerAdFailed(MaticooIds maticooIds, ComponentError componentError) {
            // The text is built only for the log line.
            String errString = "";
            if (componentError != null) {
                errString = "errcode: " + componentError.getErrorCode() + " errMsg: " + componentError.getMessage();
            }
            log("onBannerAdFailed " + errString);
            // A missing error object is reported as -999 with an empty message.
            if (componentError == null) {
                notifyRequestAdFail(-999, "");
                return;
            }
            notifyRequestAdFail(componentError.getErrorCode(), componentError.getMessage());
        }
    };


}
