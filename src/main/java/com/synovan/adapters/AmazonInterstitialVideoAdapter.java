/*
 * Runs a client-side bid for an Amazon interstitial video, then loads and shows the ad that won
 * it. preLoadBid reads the app and placement ids, checks that the SDK is initialized, starts an
 * asynchronous bid and returns at once. The price reaches the framework only through
 * notifyBidPrice in the bid callback, which also keeps the bidInfo string. startRequestAd fetches
 * a DTBAdInterstitial with that bidInfo on the UI thread, startShowAd shows it, and the shared
 * listener turns SDK events into framework notifications.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdInterstitial;
import com.amazon.device.ads.DTBAdInterstitialListener;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.SDKUtilities;

import adcore.AdapterBase;
import adcore.AmazonSdk;
import adconfig.AdCallback;
import adconfig.AdPlatConfig2;
import adtrack.AdEventListener;
import bidding.BidRequest;
import logging.LogUtil;

public class AmazonInterstitialVideoAdapter extends AdapterBase{
    public static final int ADPLAT_C2S_ID = 872;
    /**
     * True only from the listener's onAdLoaded until the next preLoadBid; isLoaded returns it
     * directly.
     */
    private boolean isLoad;
    private DTBAdInterstitial adView;
    /**
     * Bid payload saved by a successful bid callback and passed to fetchAd; still null if no bid
     * has succeeded yet.
     */
    private String bidInfo;

    public AmazonInterstitialVideoAdapter(Context context, AdPlatConfig2 adPlatConfig, AdCallback adCallback, AdEventListener adEventListener) {
        super(context, adPlatConfig, adCallback, adEventListener);
        this.isLoad = false;
    }

    @Override
    public boolean isLoaded() {
        return this.isLoad;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dropping the reference on the UI thread means a later startShowAd finds no
                // interstitial and shows nothing.
                if (adView != null){
                    adView = null;
                }
            }
        });
    }

    @Override
    public void onPause() {
        log(" onPause");
    }

    @Override
    public void onResume() {
        log(" onResume");
    }

    @Override
    public BidRequest preLoadBid() {
        // Cleared first so isLoaded reports false during a new bid, even when this call returns
        // early below.
        isLoad = false;
        log(" preLoadBid");
        if (ctx == null || ((Activity) ctx).isFinishing()){
            return null;
        }
        // Needs at least two comma-separated values: the first goes to SDK init, the second is the
        // placement, and extra values are ignored.
        String [] idVals = adPlatConfig.adIdVals.split(",");
        if (idVals.length < 2){
            return null;
        }
        String placementId =  idVals[1];
        AmazonSdk.getInstance().initSDK(ctx, idVals[0], null);
        // Init is started with no callback and checked right away, so if the SDK is not ready yet
        // this round yields no bid.
        if (!AmazonSdk.getInstance().isInit()){
            return null;
        }
        DTBAdRequest loader = new DTBAdRequest(ctx,new DTBAdNetworkInfo(DTBAdNetwork.CUSTOM_MEDIATION));
        loader.setSizes(new DTBAdSize.DTBInterstitialAdSize(placementId));
        loader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(@NonNull AdError adError) {
                log(" onFailure");
                // A failed bid is reported as a price of 0.
                notifyBidPrice(0);
            }

            @Override
            public void onSuccess(@NonNull DTBAdResponse dtbAdResponse) {
                log(" onSuccess");
                String pricePoint = SDKUtilities.getPricePoint(dtbAdResponse);
                // The parsed price point is divided by 1000, so a value of 2500 from getPrice
                // becomes a bid of 2.5.
                double price = AmazonSdk.getPrice(pricePoint) / 1000.0;

                bidInfo = SDKUtilities.getBidInfo(dtbAdResponse);

                String creativeId = dtbAdResponse.getCrid();
                log("creativeId:"  + creativeId);
                setCreativeId(creativeId);

                notifyBidPrice(price);

            }
        });
        // Returned before the bid callback runs and carries no data; the price arrives later
        // through notifyBidPrice.
        return new BidRequest();
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
    }

    @Override
    public boolean startRequestAd() {
        log(" startRequestAd");
        if (ctx == null || ((Activity) ctx).isFinishing()){
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each request builds a new interstitial that replaces the previous one, and every
                // instance shares the same listener.
                adView = new DTBAdInterstitial(ctx, listener);
                adView.fetchAd(bidInfo);
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()){
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null){
                    adView.show();
                }
            }
        });
    }

    private DTBAdInterstitialListener listener = new DTBAdInterstitialListener() {
        @Override
        public void onAdLoaded(View view) {
            log(" onAdLoaded ");
            // This is the only place isLoad becomes true, and it is set before the success notice
            // so isLoaded already agrees when the framework hears of it.
            isLoad = true;
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdFailed(View view) {
            log(" onAdFailed ");
            notifyRequestAdFail(-999, "");
        }

        @Override
        public void onAdClicked(View view) {
            log(" onAdClicked ");
        }

        @Override
        public void onAdOpen(View view) {
            log(" onAdOpen ");
        }

        @Override
        public void onAdClosed(View view) {
            log(" onAdClosed ");
            notifyCloseVideoAd();
        }

        @Override
        public void onImpressionFired(View view) {
            log(" onImpressionFired ");
            // The impression is what the framework is told is the video start.
            notifyVideoStarted();
        }

        @Override
        public void onVideoCompleted(View dfpInterstitial) {
            log(" onVideoCompleted");
            notifyVideoCompleted();
            // Completion is reported twice, as completed and as rewarded, with an empty reward
            // string.
            notifyVideoRewarded("");
        }

        @Override
        public void onAdLeftApplication(View view) {
            log(" onAdLeftApplication ");
            // Leaving the app is what gets reported as a click; onAdClicked only logs.
            notifyClickAd();
        }
    };
    //打印日志
    private void log(String msg){
        String tag = adPlatConfig.platId + "------Amazon C2S video ";
        LogUtil.LogDByDebug(tag + "-"+ msg);
    }
}
