/*
 * Runs a server-to-server bidding banner on the Moloco SDK. preLoadBid initializes the SDK on its
 * first call, and on later calls it waits briefly for a bid token and builds a BidRequest.
 * onBidResult keeps the winning payload and reports its price. receiveBidResult fills the nurl
 * price macro before reporting win or loss. startRequestAd creates a Banner and loads the payload
 * into it, and startShowAd attaches the banner on the UI thread. The load and show listeners turn
 * SDK events into the base class notify calls, and a shown ad fires the bid's burl on the thread
 * pool.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.Banner;
import com.moloco.sdk.publisher.BannerAdShowListener;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adcore.MolocoSdkManager;
import bidding.BidRequest;
import config.AdCallback;
import config.AdPlatConfig;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import listeners.AdLoadOptions;
import logging.LogUtil;
import network.HttpUtil;
import threads.ThreadPoolUtil;
import app.channel.PriceUtil;

//moloco server2server
public class MolocoS2SBannerAdapter extends adcore.BaseBannerAdapter {
    //平台id
    public final static int ADPLAT_S2S_ID = 415;
    /**
     * Set by onBidResult. startRequestAd will not load while this is empty, so a bid result must
     * arrive first.
     */
    private String mPayload;
    /**
     * Written by the bid-token callback and read in preLoadBid after the latch wait. It stays null
     * when the token comes back with an error.
     */
    private String token;
    /**
     * Created on every preLoadBid pass that has valid ids, and later passed to createBanner.
     */
    private MediationInfo mediationInfo;
    /**
     * The last bid result, which supplies nurl, lurl and burl. It stays null until onBidResult
     * runs, and the code that uses it checks for null first.
     */
    private bidding.BidResult resultBidder;
    /**
     * Created in startRequestAd, attached in startShowAd, and removed and destroyed in
     * onFinishClearCache.
     */
    private  Banner adView;

    public MolocoS2SBannerAdapter(ViewGroup viewGroup, Context context , AdPlatConfig adPlatConfig, AdCallback adCallback, AdLoadOptions adLoadOptions) {
        super(viewGroup, context, adPlatConfig, adCallback, adLoadOptions);

    }

    private void log(String message) {
        String logLabel = adPlatConfig.platId + "------Moloco S2S Banner ";
        LogUtil.LogDByDebug(logLabel + message);
    }

    /**
     * Passes the SDK's load result on to the base class; on failure it forwards the SDK error code
     * and description.
     */
    public AdLoad.Listener listener = new AdLoad.Listener() {
        @Override
        public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
            log("onLoadSuccessed");
            notifyRequestAdSuccess();

        }

        @Override
        public void onAdLoadFailed(@NonNull MolocoAdError molocoAdError) {
            log("onLoadFailed: " + molocoAdError.getErrorType().getErrorCode() + " " + molocoAdError.getDescription());
            notifyRequestAdFail(molocoAdError.getErrorType().getErrorCode() , molocoAdError.getDescription());

        }

    };

    /**
     * The show listener is attached before load, so show, click and error events for this banner
     * come through here.
     */
    public BannerAdShowListener showListener = new BannerAdShowListener(){
        @Override
        public void onAdShowSuccess(@NonNull MolocoAd molocoAd) {
            log("onAdShowSuccess");
            notifyShowAd();
            //发送burl
            if (resultBidder != null) {
                final String burl = resultBidder.getBurl();
                if (!TextUtils.isEmpty(burl)) {
                    // The billing request is sent only after a successful show, and it runs on the
                    // thread pool so the SDK callback thread is not blocked; the value 1000 is
                    // passed through to requestBurl.
                    ThreadPoolUtil.runOnThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            // Uses the burl read above, so a bid result replaced in the meantime
                            // does not change which bid is billed.
                            if (!TextUtils.isEmpty(burl)) {
                                HttpUtil.requestBurl(burl, 1000);
                            }
                        }
                    });
                }
            }

        }

        @Override
        public void onAdShowFailed(@NonNull MolocoAdError molocoAdError) {
            log("onAdShowFailed: " + molocoAdError.getErrorType().getErrorCode() + " " + molocoAdError.getDescription());
            notifyShowAdError(molocoAdError.getErrorType().getErrorCode() , molocoAdError.getDescription());

        }

        @Override
        public void onAdClicked(@NonNull MolocoAd molocoAd) {
            log("onAdClicked");
            notifyClickAd();
        }

        // Hiding only logs; it does not send a close notification.
        @Override
        public void onAdHidden(@NonNull MolocoAd molocoAd) {
            log("onAdHidden");

        }

    };

    @Override
    public void onBidResult(bidding.BidResult bidResult) {
        log(" onBidResult");
        resultBidder = bidResult;

        mPayload = bidResult.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);

    }

    /**
     * The base class does the shared handling first. Without a stored bid result there are no
     * notice URLs, so no winner notice is sent.
     */
    @Override
    public void receiveBidResult(boolean win, double price, String winnerPlatId, Map<String, Object> extMaps) {
        log(" receiveBidResult " + win + " price " + price);
        //公共处理
        super.receiveBidResult(win, price, winnerPlatId, extMaps);
        if (resultBidder == null) {
            return;
        }
        //nurl lurl
        String nurl = resultBidder.getNurl();
        String lurl = resultBidder.getLurl();
        //win true 竞价成功
        if (!TextUtils.isEmpty(nurl) &&  nurl.contains("${AUCTION_MINIMUM_BID_TO_WIN}"))  {
            nurl = nurl.replace("${AUCTION_MINIMUM_BID_TO_WIN}",
                    PriceUtil.formatDouble(Double.valueOf(price * 1000.0),""));

        }
        notifyDisplayWinner(win, nurl, lurl, price, winnerPlatId);
    }


    /**
     * A true result only means that banner creation was started. Success or failure arrives later
     * through the createBanner callback or the load listener.
     */
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // adIdVals must be "appId,placementId". For example, "a,b" gives a and b, while "a,"
        // splits to one element because Java drops trailing empty strings, so the request is
        // rejected.
        String[] spaceParamArr = adPlatConfig.adIdVals.split(",");
        if (spaceParamArr.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        String appId = spaceParamArr[0];
        String placementId = spaceParamArr[1];
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            return false;
        }
        // ctx must be an Activity, because the cast would throw otherwise.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        if (TextUtils.isEmpty(mPayload)) {
            return false;
        }
        // Creation is asynchronous. A null banner is reported as a request failure with the create
        // error. Otherwise the show listener is set before load(mPayload) starts the load.
        Moloco.createBanner(mediationInfo, placementId, null, new Function2<Banner, MolocoAdError.AdCreateError, Unit>() {
            @Override
            public Unit invoke(Banner banner, MolocoAdError.AdCreateError error) {
                if (banner == null) {
                    log("createBanner null");
                    notifyRequestAdFail(error.getErrorCode() , error.getDescription());
                } else {
                    adView = banner;
                    adView.setAdShowListener(showListener);
                    adView.load(mPayload, listener);
                }
                return Unit.INSTANCE;
            }
        });
        return true;
    }


    /**
     * Adding runs on the UI thread. Android will not add a view that already has a parent, so the
     * banner is first detached from any earlier container.
     */
    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    addAdView(adView);
                }
            }
        });
    }

    /**
     * The banner is removed and destroyed only when both adView and rootView are set.
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");

        if (adView != null && rootView != null) {
            rootView.removeView(adView);
            adView.destroy();
        }


    }

    /**
     * Returns null whenever no bid can be placed: bad ids, an SDK that is not yet initialized, an
     * interrupt, or no token within the wait.
     */
    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        String[] spaceParamArr = adPlatConfig.adIdVals.split(",");
        if (spaceParamArr.length < 2) {
            log("参数配置错误 ");
            return null;
        }
        String appId = spaceParamArr[0];
        String placementId = spaceParamArr[1];
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            return null;
        }
        mediationInfo = new MediationInfo("Adv");
        // The first call only starts SDK init and returns null, so bidding begins on a later round
        // after init has completed.
        if (!MolocoSdkManager.getInstance().isInit()) {
            MolocoSdkManager.getInstance().setMediationInfo(mediationInfo);
            MolocoSdkManager.getInstance().initSDK(ctx, appId, null);
            return null;
        }
        // The latch lets this thread wait for the asynchronous token callback, which counts it
        // down only on success.
        CountDownLatch countDownLatch = new CountDownLatch(1);
        // A token from an earlier round must not stand in for this one.
        token = null;
        log("Moloco getBidToken");
        Moloco.getBidToken(mediationInfo, ctx, new MolocoBidTokenListener() {
            @Override
            public void onBidTokenResult(
                    @NonNull
                    String bidToken,
                    @Nullable
                    MolocoAdError.ErrorType errorType
            ) {
                // On an error the latch is left alone, so await runs for the full timeout and the
                // token stays null.
                if (errorType != null) {
                    log("onBidTokenResult errorCode" + " "  + errorType.getErrorCode() + " msg " + errorType.getDescription());

                }
                if (errorType == null && countDownLatch != null) {
                    token = bidToken;
                    countDownLatch.countDown();
                }
            }
        });
        try {
            log("latch await");
            //超时时间
            int maxTimeout = PriceUtil.toInt(adzConfig.customParams.get("moloco_token_wait_time"), 150);
            // The await result is ignored. A timeout falls through to the empty-token check below.
            countDownLatch.await(maxTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            // The interrupt flag is restored so that callers higher up can still see it.
            Thread.currentThread().interrupt();
            return null;

        }
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        log("Moloco getBidToken success ");
        // platId is the fixed value 168, not ADPLAT_S2S_ID. adzTag carries this config's platId,
        // and instl is 0.
        return new BidRequest()
                .setAppId(appId)
                .setPlacementId(placementId)
                .setIdVal(adPlatConfig.adIdVals)
                .setPlatId(PriceUtil.intToString(168))
                .setAdzTag(PriceUtil.intToString(adPlatConfig.platId))
                .setInstl(0)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

}
