/*
 * Wraps a BidMachine interstitial as a client-side bidding source whose bid and load phases share
 * one request. preLoadBid starts SDK initialization or sends an InterstitialRequest, and that
 * request's listener reports the auction price through notifyBidPrice. receiveBidResult forwards
 * the mediation outcome to the same request. startRequestAd then loads an InterstitialAd from that
 * request and maps its events onto the base-class notifications, and startShowAd shows it on the
 * UI thread. Because interstitialRequest and auctionResult carry state from bidding to loading, a
 * load only happens after preLoadBid has built a request; onFinishClearCache destroys both the ad
 * and the request.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import io.bidmachine.AdContentType;
import io.bidmachine.interstitial.InterstitialAd;
import io.bidmachine.interstitial.InterstitialListener;
import io.bidmachine.interstitial.InterstitialRequest;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

import java.util.Map;

import adcore.BaseInterstitialAdapter;
import adcore.BidMachineInitManager;
import adconfig.AdCallback;
import adconfig.AdPlatformConfig;
import adtrack.AdRequestParams;
import bidding.BidRequest;
import logging.LogUtil;

public class BidMachineInterAdapter extends BaseInterstitialAdapter {

    public static final int ADPLAT_C2S_ID = 870;//c2s

    private InterstitialAd interstitialAd;
    private InterstitialRequest interstitialRequest;
    /**
     * Set by a successful auction and read in onAdLoaded for the creative id; onFinishClearCache
     * does not reset it, so it holds the last successful result.
     */
    private AuctionResult auctionResult;
    private boolean isReportShowError = false;

    public BidMachineInterAdapter(Context ctx, AdPlatformConfig adPlatConfig, AdCallback adCallback, AdRequestParams adRequestParams) {
        super(ctx, adPlatConfig, adCallback,adRequestParams);
    }

    private void log(String msg) {
        String TAG = "------Bidmachine C2S Inter ";
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG +"-"+ msg);
    }


    @Override
    public boolean isLoaded() {
        // False before startRequestAd, after onFinishClearCache, or while the SDK reports the ad
        // cannot be shown.
        return interstitialAd!=null&&interstitialAd.canShow();
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (interstitialRequest != null) {
            interstitialRequest.destroy();
            interstitialRequest = null;
        }
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");

        // ctx must be an Activity; the cast throws ClassCastException for any other Context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // adIdVals is comma separated and only its first entry is used, both as the app id and as
        // the base of the placement id, e.g. "abc" gives placement "abcinter".
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 1) {
            return null;
        }
        String appId = adIdVals[0];
        //初始化
        if (!BidMachineInitManager.getInstance().isInit()) {
            BidMachineInitManager.getInstance().initSDK(ctx, appId, null);
            return null;
        }
        String placementId = adIdVals[0] + "inter";
        InterstitialRequest.Builder interstitialRequestBuilder = new InterstitialRequest.Builder()
                .setAdContentType(AdContentType.All)
                .setPlacementId(placementId)
                .setListener(new InterstitialRequest.AdRequestListener() {

                    @Override
                    public void onRequestExpired(@NonNull InterstitialRequest interstitialRequest) {
                        log("onRequestExpired ");

                    }

                    @Override
                    public void onRequestFailed(@NonNull InterstitialRequest interstitialRequest, @NonNull BMError bmError) {
                        log("onRequestFailed " + bmError.toString());
                        // A failed auction is reported as a bid of 0.
                        notifyBidPrice(0);
                    }

                    @Override
                    public void onRequestSuccess(@NonNull InterstitialRequest interstitialRequest, @NonNull AuctionResult result) {
                        log("onRequestSuccess");
                        if (result != null) {
                            auctionResult = result;
                            // The SDK price is divided by 1000 before it is reported, e.g. 2500
                            // becomes 2.5.
                            double price = auctionResult.getPrice() / 1000.0;
                            log(" auction success price " + price);
                            notifyBidPrice(price);
                        } else {
                            notifyBidPrice(0);
                        }
                    }
                });

        interstitialRequest = interstitialRequestBuilder.build();
        interstitialRequest.request(ctx);
        // The empty BidRequest returns at once; the actual price arrives later through
        // notifyBidPrice in the listener above.
        return new BidRequest();
    }

    @Override
    public boolean isPreLoadBid() {
        return true;
    }

    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, String failureBidders, Map<String, Object> extra) {
        super.receiveBidResult(isWin, secondPrice, failureBidders, extra);
        // Skipped when onFinishClearCache has already destroyed the request.
        if (interstitialRequest != null) {
            if (isWin) {
                interstitialRequest.notifyMediationWin();
            } else {
                interstitialRequest.notifyMediationLoss();
            }
        }
    }


    @Override
    public boolean startRequestAd() {
        log("广告开始" );
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Each call creates a fresh ad object and resets the show-error flag, so the one-report
        // rule applies per load.
        interstitialAd = new InterstitialAd(ctx);
        isReportShowError = false;
        interstitialAd.setListener(new InterstitialListener() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                log(" onAdLoaded ");
                String creativeId = "";
                if (auctionResult != null) {
                    creativeId = auctionResult.getCreativeId();
                }
                log("creativeId:"+creativeId);
                // The creative id is an empty string when no auction result has been stored.
                setCreativeId(creativeId);
                notifyRequestAdSuccess();
            }

            @Override
            public void onAdLoadFailed(@NonNull InterstitialAd interstitialAd, @NonNull BMError bmError) {
                log(" onAdFailed "+bmError.toString());
                notifyRequestAdFail(bmError.getCode(),bmError.getMessage());
            }

            @Override
            public void onAdShowFailed(@NonNull InterstitialAd interstitialAd, @NonNull BMError bmError) {
                log(" onAdShowFailed "+bmError.toString());
                // Only the first show failure per load is reported; startRequestAd resets the flag.
                if(isReportShowError){
                    return;
                }
                isReportShowError =true;
                notifyShowAdError(bmError.getCode(), bmError.getMessage());
            }

            @Override
            public void onAdImpression(@NonNull InterstitialAd interstitialAd) {
                log(" onImpressionFired ");
                notifyShowAd();
            }

            @Override
            public void onAdClicked(@NonNull InterstitialAd interstitialAd) {
                log(" onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdExpired(@NonNull InterstitialAd interstitialAd) {
                log("onAdExpired" );
            }

            @Override
            public void onAdClosed(@NonNull InterstitialAd interstitialAd, boolean b) {
                log(" onAdClosed ");
                notifyCloseAd();
            }
        });
        // Without a request from preLoadBid nothing is loaded, though true is still returned.
        if (interstitialRequest != null) {
            interstitialAd.load(interstitialRequest);
        }
       return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (null != ctx && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked inside the runnable because onFinishClearCache may null the ad
                    // before the UI thread runs it.
                    if (interstitialAd != null) {
                        interstitialAd.show();
                    }
                }
            });
        }
    }

}
