/*
 * Takes part in server-to-server bidding for a Moloco native ad and shows the won ad as a banner.
 * preLoadBid initializes the SDK or, once it is ready, blocks for a bid token and builds a
 * BidRequest. The framework's later onBidResult stores the bid and its payload, and
 * receiveBidResult fills the win-price macro in the win URL. startRequestAd creates a native ad
 * and loads the payload, the load listener renders its assets into a cached NativeBannerView on
 * the UI thread, and startShowAd adds that view to the container and triggers the impression. The
 * expected call order is preLoadBid, onBidResult, startRequestAd, then startShowAd.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.moloco.sdk.publisher.AdLoad;
import com.moloco.sdk.publisher.MediationInfo;
import com.moloco.sdk.publisher.Moloco;
import com.moloco.sdk.publisher.MolocoAd;
import com.moloco.sdk.publisher.MolocoAdError;
import com.moloco.sdk.publisher.MolocoBidTokenListener;
import com.moloco.sdk.publisher.NativeAd;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adcore.BaseBannerAdapter;
import adcore.MolocoSdk;
import adconfig.AdCallback;
import adconfig.AdPlatConfig;
import adtrack.AdPlatParams;
import bidding.BidRequest;
import bidding.BidResult;
import logging.LogUtil;
import nativegame.NativeBannerView;
import threads.ThreadPool;
import httputil.UrlPinger;
import app.channel.PriceUtil;
import app.channel.ScreenUtil;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class MolocoNativeBannerAdapter extends BaseBannerAdapter {
    public final static int ADPLAT_S2S_ID = 416;
    /**
     * Set in the createNativeAd callback; the load listener, the click handler and startShowAd all
     * read it afterwards.
     */
    private NativeAd nativeAd;
    /**
     * Banner built by a successful render; startShowAd adds it only when it is non-null.
     */
    private NativeBannerView cacheNativeBannerView;
    private String mPayload;
    /**
     * Rebuilt on each preLoadBid call and reused by startRequestAd when it creates the native ad.
     */
    private MediationInfo mediationInfo ;
    /**
     * Latest bid result, kept for its nurl, lurl and burl.
     */
    private BidResult resultBidder;

    /**
     * Written from the SDK token callback and read after the latch wait, so it is shared across
     * threads.
     */
    private String token;

    public MolocoNativeBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig config, AdCallback adListener, AdPlatParams params ) {
        super(viewGroup, context, config, adListener, params);
    }

    private void log(String msg){
        String tag = adPlatConfig.platId + "------Moloco S2S NativeBanner ";
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        resultBidder= bidResult;
        // The payload is what startRequestAd later loads; without it startRequestAd returns false.
        mPayload= resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (nativeAdViewListener != null){
            nativeAdViewListener = null;
        }
        if (loadListener != null){
            loadListener = null;
        }
        // The native ad is destroyed before its reference is dropped, and the listener fields are
        // nulled along with the cached view.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
        if (cacheNativeBannerView != null) {
            cacheNativeBannerView = null;
        }
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        // Needs at least two comma-separated values, the app id first and the placement id second;
        // empty values also give no bid.
        String[] idVals = adPlatConfig.adIdVals.split(",");
        if (idVals.length < 2) {
            log("参数配置错误 ");
            return null;
        }
        String appId = idVals[0];
        String placementId = idVals[1];

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            return null;
        }
        mediationInfo = new MediationInfo("Adv");
        // On the first call the SDK is only started, with this MediationInfo, and no bid is made;
        // later calls after init reach the token fetch.
        if (!MolocoSdk.getInstance().isInit()){
            MolocoSdk.getInstance().setMediationInfo(mediationInfo);
            MolocoSdk.getInstance().initSDK(ctx,appId,null);
            return null;
        }

        // A count of 1 lets this thread wait for the single token callback.
        CountDownLatch latch = new CountDownLatch(1);
        log("Moloco getBidToken");
        Moloco.getBidToken(mediationInfo, ctx, new MolocoBidTokenListener() {
            @Override
            public void onBidTokenResult(@NonNull String bidToken, @Nullable MolocoAdError.ErrorType errorType) {
                if (errorType != null) {
                    log("onBidTokenResult errorCode " + errorType.getErrorCode() +
                            " msg " + errorType.getDescription());
                }
                // Only a callback without an error stores the token and releases the latch; after
                // an error the wait simply runs until it times out.
                if (errorType == null) {
                    if (latch != null){
                        token = bidToken;
                        latch.countDown();
                    }
                }
            }
        });
        try {
            log("latch await");
            // The wait comes from the custom param moloco_token_wait_time in milliseconds, with
            // 150 as the fallback given to parseLong; for "300" this thread waits up to 300 ms. A
            // timeout is not treated as an error here, because the token check below decides.
            long maxWaitTime = PriceUtil.parseLong(adzConfig.customParams.get("moloco_token_wait_time"), 150);
            latch.await(maxWaitTime, TimeUnit.MILLISECONDS);
        }  catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            // Restores the interrupt flag that await cleared, so callers further up can still see
            // the interrupt.
            Thread.currentThread().interrupt();
            return null;
        }

        // If no token is available there is nothing to bid with.
        if (TextUtils.isEmpty(token)) {
            return null;
        }

        // The request carries both ids, the raw id string, plat ids passed through
        // PriceUtil.encodeId, the token, and the ad zone code and type.
        return new BidRequest()
                .setAppId(appId)
                .setPlacementId(placementId)
                .setIdVal(adPlatConfig.adIdVals)
                .setPlatId(PriceUtil.encodeId(168))
                .setAdzTag(PriceUtil.encodeId(adPlatConfig.platId))
                .setInstl(0)
                .setMaterialType(2)
                .setToken(this.token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean isWin, double price, String platId, Map<String, Object> extMap) {
        log(" receiveBidResult " + isWin + " price " + price);
        super.receiveBidResult(isWin, price, platId, extMap);
        // Without a stored bid result only the base class handling runs, and no win or loss URL is
        // reported.
        if (resultBidder == null) {
            return;
        }
        String nurl = resultBidder.getNurl();
        String lurl = resultBidder.getLurl();

        // The macro is replaced only when present: for a price of 0.0035 the value passed to
        // formatPrice is 3.5. lurl is passed on unchanged.
        if (!TextUtils.isEmpty(nurl) && nurl.contains("${AUCTION_MINIMUM_BID_TO_WIN}")) {
            nurl = nurl.replace("${AUCTION_MINIMUM_BID_TO_WIN}",
                    PriceUtil.formatPrice(price * 1000, ""));
        }

        notifyDisplayWinner(isWin, nurl, lurl , price, platId);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] idVals = adPlatConfig.adIdVals.split(",");
        if (idVals.length < 2) {
            log("参数配置错误 ");
            return false;
        }

        String appId = idVals[0];
        String placementId = idVals[1];
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            return false;
        }

        // ctx is cast to Activity here and in the later UI-thread posts.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // The payload comes only from onBidResult, so a request made before a bid result fails at
        // once.
        if (TextUtils.isEmpty(mPayload)) {
            return false;
        }
        // Creation is asynchronous; the error argument is not read, and only a null ad counts as a
        // failure.
        Moloco.createNativeAd(mediationInfo, placementId, null, new Function2<NativeAd, MolocoAdError.AdCreateError, Unit>() {
            @Override
            public Unit invoke(NativeAd ad, MolocoAdError.AdCreateError error) {
                if(ad == null) {
                    log("createNativeAd null");
                    notifyRequestAdFail(-999,"createNativeAd null");
                } else {
                    nativeAd = ad;
                    // The interaction listener is attached before load, so impression and click
                    // events from this ad reach the adapter.
                    nativeAd.setInteractionListener(nativeAdViewListener);
                    nativeAd.load(mPayload, loadListener);
                }
                return Unit.INSTANCE;
            }
        });
        // True means only that creation was started; the outcome comes later through
        // notifyRequestAdSuccess or notifyRequestAdFail.
        return true;
    }
    public AdLoad.Listener loadListener = new AdLoad.Listener() {
        @Override
        public void onAdLoadFailed(@NonNull MolocoAdError molocoAdError) {
            log("onLoadFailed: " + molocoAdError.getErrorType().getErrorCode()
                    + " " + molocoAdError.getDescription());
            notifyRequestAdFail(molocoAdError.getErrorType().getErrorCode(), molocoAdError.getDescription());
        }

        @Override
        public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
            log("onLoadSuccessed");
            if(nativeAd == null) {
                log("nativeAd null");
                notifyRequestAdFail(-999,"nativeAd null");
                return;
            }
            // Assets are read from the stored nativeAd, not from the molocoAd passed to this
            // callback.
            NativeAd.Assets assets = nativeAd.getAssets();
            if (assets == null) {
                log("assets null");
                notifyRequestAdFail(-999,"assets null");
                return;
            }
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    renderBannerView(assets);
                }
            });

        }
    };

    private void renderBannerView(NativeAd.Assets assets){

        log("getTitle " + assets.getTitle());
        log("getDescription " + assets.getDescription());
        log("getMediaView " + assets.getMediaView());
        log("getIconUri " + assets.getIconUri());
        log("getCallToActionText " + assets.getCallToActionText());
        log("getMainImageUri " + assets.getMainImageUri());
        if (assets.getMainImageUri() != null){
            log("getMainImageUri String "+ assets.getMainImageUri().toString());
        }
        log("getSponsorText " + assets.getSponsorText());
        log("getRating " + assets.getRating());

        NativeBannerView.Builder builder = new NativeBannerView.Builder();
        RelativeLayout relativeLayout = new RelativeLayout(ctx);
        NativeBannerView nativeBannerView;
        // A media view is preferred and shown at 100 by 56 dp converted to pixels. Without one the
        // main image URI is used, and with neither the request fails.
        if (assets.getMediaView() != null) {
            nativeBannerView = builder.setRenderType(1).setNativeAdLayout(relativeLayout)
                    .setMediaView(assets.getMediaView())
                    .setTitle(assets.getTitle())
                    .setDesc(assets.getDescription())
                    .setCtaText(assets.getCallToActionText())
                    .setMediaLayoutType(1)
                    .setMediaH(ScreenUtil.dpToPx(ctx,56))
                    .setMediaW(ScreenUtil.dpToPx(ctx,100))
                    .build(ctx);
        } else if (assets.getMainImageUri() != null) {
            nativeBannerView = builder.setRenderType(0).setNativeAdLayout(relativeLayout)
                    .setMediaUrl(assets.getMainImageUri().toString())
                    .setTitle(assets.getTitle())
                    .setDesc(assets.getDescription())
                    .setCtaText(assets.getCallToActionText())
                    .build(ctx);
        } else {
            notifyRequestAdFail(-999,"");
            return;
        }

        // Success is reported only after rendering works, so a failed render ends the request as a
        // failure.
        nativeBannerView.render(new NativeBannerView.RenderListener() {
            @Override
            public void onRenderFail(String s) {
                log("onRenderFail: "+ s);
                notifyRequestAdFail(-999,"onRenderFail");
            }

            @Override
            public void onRenderSuccess(NativeBannerView nativeBannerView) {
                log("onRenderSuccess");
                cacheNativeBannerView = nativeBannerView;
                // A tap anywhere on the banner is handed to handleGeneralAdClick; the framework
                // hears of the click from onGeneralClickHandled, not here.
                cacheNativeBannerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nativeAd.handleGeneralAdClick();
                    }
                });
                notifyRequestAdSuccess();
            }
        });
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
                if (cacheNativeBannerView != null) {
                    // Full parent width, its own height, centred in the container.
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    addAdView(cacheNativeBannerView, layoutParams);
                    if (nativeAd != null){
                        // The impression is triggered after the view is added, and notifyShowAd is
                        // sent from onImpressionHandled rather than here.
                        nativeAd.handleImpression();
                    }
                }
            }
        });
    }
    public NativeAd.InteractionListener nativeAdViewListener =  new NativeAd.InteractionListener() {
        @Override
        public void onGeneralClickHandled() {
            log("onGeneralClickHandled");
            notifyClickAd();
        }
        @Override
        public void onImpressionHandled() {
            log("onImpressionHandled");
            notifyShowAd();
            // The billing URL is pinged off the UI thread, with 1000 passed as the ping timeout.
            // It is read again on the worker thread from whatever resultBidder holds then.
            if (resultBidder != null && (!TextUtils.isEmpty(resultBidder.getBurl()))) {
                ThreadPool.runOnThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        String url = resultBidder.getBurl();
                        if(!TextUtils.isEmpty(url)) {
                            UrlPinger.ping(url, 1000);
                        }
                    }
                });
            }
        }
    };
}
