/*
 * Bids for and shows a server-to-server native ad through the Moloco SDK. preLoadBid splits
 * adIdVals into app and placement ids, makes sure the SDK is initialized, and blocks briefly for a
 * bid token to build the BidRequest. onBidResult then keeps the returned BidResult and its
 * payload, which startRequestAd hands to NativeAd.load. On a successful load, renderNativeView
 * assembles the asset views into a NativeGameAdContainer, and startShowAd renders that container
 * on the UI thread, reports the impression and wires the click views. The fields mediationInfo,
 * mPayload, resultBidder and nativeAd carry state between these steps, so the bid calls have to
 * come before the request and show calls.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import bidding.BidRequest;
import bidding.BidResult;
import config.AdCallback;
import config.AdInfo;
import core.MolocoSdkManager;
import core.NativeAdapterBase;
import kotlin.Unit;
import listeners.AdLoadOptions;
import logging.LogUtil;
import net.HttpUtil;
import threads.ThreadPoolUtil;
import app.channel.PriceUtil;
import views.NativeGameAdContainer;

public class MolocoNativeAdapter extends NativeAdapterBase {

    /**
     * Set only in the createNativeAd callback and nulled by onFinishClearCache, so each use checks
     * it for null first.
     */
    private NativeAd nativeAd;
    /**
     * Built by renderNativeView after a successful load; startShowAd draws nothing while it is
     * null.
     */
    private NativeGameAdContainer natGameAdContainer;

    /**
     * Created fresh in each preLoadBid call and reused by startRequestAd when it creates the
     * native ad.
     */
    private MediationInfo mediationInfo;
    private BidResult resultBidder;
    /**
     * Ad markup from the winning bid; startRequestAd refuses to start while it is empty.
     */
    private String mPayload;
    /**
     * Written from the SDK's token callback and read after the latch wait in preLoadBid.
     */
    private String token;

    public final static int ADPLAT_S2S_ID = 416;

    public MolocoNativeAdapter(RelativeLayout rootView, Context ctx, AdInfo adInfo, AdCallback adCallback, AdLoadOptions adLoadOptions) {
        super(rootView, ctx, adInfo, adCallback, adLoadOptions);
    }

    private void log(String msg){
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Moloco S2S Native ad " + msg);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        // adIdVals is expected as "appId,placementId"; any further comma-separated entries are
        // ignored here.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 2) {
            log("参数配置错误 ");
            return false;
        }

        String appId = adIdVals[0];
        String pId = adIdVals[1];

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pId)) {
            return false;
        }

        // ctx is cast to Activity, so it has to be one, and a finishing Activity gets no ad.
        if (null == ctx || ((Activity) ctx).isFinishing()) {
            return false;
        }

        if (TextUtils.isEmpty(mPayload)){
            return false;
        }

        // Creation is asynchronous: the method returns true at once, and the outcome arrives later
        // through notifyRequestAdFail or, after load, through loadListener.
        Moloco.createNativeAd(mediationInfo, pId, null, (nativeAd, adCreateError) -> {
            if (nativeAd == null) {
                log("createNativeAd null");
                notifyRequestAdFail(-999,"createNativeAd null");
            }else {
                this.nativeAd = nativeAd;
                this.nativeAd.setInteractionListener(nativeAdViewListener);
                this.nativeAd.load(mPayload, loadListener);
            }
            // The callback is a Kotlin lambda, so it has to return Unit.
            return Unit.INSTANCE;
        });

        return true;
    }

    @Override
    public void receiveBidResult(boolean isWin, double price, String s, Map<String, Object> map) {
        log(" receiveBidResult " + isWin + " price " + price);
        super.receiveBidResult(isWin, price, s, map);
        if (resultBidder == null) {
            return;
        }
        // The win URL may carry the auction macro, which is replaced with the price scaled by
        // 1000; for example, a price of 0.0025 becomes 2.5 before PriceUtil.formatPrice turns it
        // into the text put into the URL.
        String adWinUrl = resultBidder.getNurl();
        if (!TextUtils.isEmpty(adWinUrl) && adWinUrl.contains("${AUCTION_MINIMUM_BID_TO_WIN}")) {
            String minimumBidToWin = "";
            double minimumBidToWinCPM = price * 1000;
            minimumBidToWin = PriceUtil.formatPrice(minimumBidToWinCPM, minimumBidToWin);
            adWinUrl = adWinUrl.replace("${AUCTION_MINIMUM_BID_TO_WIN}", minimumBidToWin);
        }
        // The loss URL is passed through unchanged, and with no resultBidder no win or loss notice
        // is sent at all.
        notifyDisplayWinner(isWin, adWinUrl, resultBidder.getLurl(), price, s);
    }

    @Override
    public void startShowAd(@NonNull NativeGameAdContainer.AdLimitSize adLimitSize) {
        log(" startShowAd ");
        if (null == ctx || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (natGameAdContainer != null) {
                    natGameAdContainer.render((Activity) ctx, adLimitSize, new NativeGameAdContainer.NativeGameAdRenderCallback() {
                        @Override
                        public void onRenderSuccess(NativeGameAdContainer.Builder builder) {
                            log(" onRenderSuccess ");
                            if (nativeAd != null) {
                                // The impression is reported to the SDK only after a successful
                                // render; its onImpressionHandled callback then notifies the show
                                // and sends the burl.
                                nativeAd.handleImpression();
                            }
                            // Each clickable view the builder exposes forwards its clicks to the
                            // SDK, which reports back through onGeneralClickHandled.
                            for (View view : builder.getClickView()) {
                                if (view != null) {
                                    view.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            log(" handleGeneralAdClick ");
                                            if (nativeAd != null) {
                                                nativeAd.handleGeneralAdClick();
                                            }
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onRenderFailure() {
                            log(" onRenderFailure ");
                        }

                        @Override
                        public void close() {
                            // Closing destroys the SDK ad before the close is reported.
                            onFinishClearCache();
                            notifyCloseAd();
                        }
                    }, rootView);
                }
            }
        });

    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult rBidder " + bidResult);
        resultBidder = bidResult;
        // The payload becomes the markup for the next startRequestAd.
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < 2) {
            log("参数配置错误 ");
            return null;
        }
        String appId = adIdVals[0];
        String pId = adIdVals[1];

        log(" appid " + appId + " pid " + pId);

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(pId)) {
            return null;
        }

        mediationInfo = new MediationInfo("Adv");
        // When the SDK is not yet initialized, initialization is started and this round sends no
        // bid; a later call can bid once isInit reports true.
        if (!MolocoSdkManager.getInstance().isInit()) {
            MolocoSdkManager.getInstance().setMediationInfo(mediationInfo);
            MolocoSdkManager.getInstance().initSDK(ctx, appId, null);
            log(" 初始化 fail ");
            return null;
        }
        CountDownLatch latch = new CountDownLatch(1);
        // A token from an earlier round must not stand in for this one.
        token = null;
        // The token arrives on a callback, and only a successful result counts the latch down, so
        // an error leaves the wait to run until its timeout.
        Moloco.getBidToken(mediationInfo, ctx, new MolocoBidTokenListener() {
            @Override
            public void onBidTokenResult(@NonNull String bidToken, @Nullable MolocoAdError.ErrorType errorType) {
                if (errorType != null){
                    log("onBidTokenResult errorCode " + errorType.getErrorCode() + " msg " + errorType.getDescription());
                }else {
                    token = bidToken;
                    latch.countDown();
                }
            }
        });
        try {
            log("latch await");
            // token 超时时间
            String tokenWaitTime = adzConfig.customParams.get("moloco_token_wait_time");
            // The wait in milliseconds comes from the zone's custom params, with 500 as the
            // default handed to PriceUtil.parseIntOrDefault; the await result is not checked, only
            // the token afterwards.
            long tokenTime = PriceUtil.parseIntOrDefault(tokenWaitTime, 500);
            latch.await(tokenTime, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            log("latch await exception " + e.toString());
            // Restores the interrupt flag so callers further up still see the interruption.
            Thread.currentThread().interrupt();
            return null;
        }
        log("Moloco getBidToken token " + token);
        // Covers both a timed-out wait and an error result, since neither sets the token.
        if (TextUtils.isEmpty(token)){
            return null;
        }
        return new BidRequest()
                .setAppId(appId)
                .setPlacementId(pId)
                .setIdVal(adPlatConfig.adIdVals)
                .setPlatId(PriceUtil.toStr(168))
                .setAdzTag(PriceUtil.toStr(adPlatConfig.platId))
                .setInstl(0)
                .setMaterialType(2)
                .setToken(token)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Only a null ctx is skipped; a finishing Activity still gets the destroy posted.
        if (null == ctx) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (nativeAd != null){
                        nativeAd.destroy();
                        nativeAd = null;
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Load callbacks for the ad created in startRequestAd; success is only reported once
     * renderNativeView finds a usable image.
     */
    public AdLoad.Listener loadListener = new AdLoad.Listener() {
        @Override
        public void onAdLoadSuccess(@NonNull MolocoAd molocoAd) {
            log("onLoadSuccessed");

            // nativeAd can have been cleared by onFinishClearCache between the load call and this
            // callback.
            if (nativeAd == null){
                log("nativeAd null");
                notifyRequestAdFail(-999,"nativeAd null");
                return;
            }

            NativeAd.Assets assets = nativeAd.getAssets();
            if (assets == null) {
                log("assets null");
                notifyRequestAdFail(-999,"assets null");
                return;
            }

            renderNativeView(assets);
        }

        @Override
        public void onAdLoadFailed(@NonNull MolocoAdError molocoAdError) {
            log("onLoadFailed: " + molocoAdError.getErrorType().getErrorCode() + " " + molocoAdError.getDescription());
            notifyRequestAdFail(molocoAdError.getErrorType().getErrorCode(),molocoAdError.getDescription());
        }
    };

    private void renderNativeView(NativeAd.Assets assets){
        // An ad needs a media view or a main image; without either, the load is reported as failed
        // with an empty message.
        if (assets.getMediaView() == null && assets.getMainImageUri() == null){
            notifyRequestAdFail(-999,"");
            return;
        }

        log("getTitle " + assets.getTitle());
        log("getDescription " + assets.getDescription());
        log("getMediaView " + assets.getMediaView());
        log("getIconUri " + assets.getIconUri());
        log("getCallToActionText " + assets.getCallToActionText());
        log("getMainImageUri " + assets.getMainImageUri());
        if (assets.getMainImageUri() != null) {
            log("getMainImageUri String " + assets.getMainImageUri().toString());
        }
        log("getSponsorText " + assets.getSponsorText());
        log("getRating " + assets.getRating());

        RelativeLayout nativeAdLayout = new RelativeLayout(ctx);

        TextView textTitle = new TextView(ctx);
        textTitle.setText(assets.getTitle());
        // The description view stays null when the description is empty, so the container is built
        // without it.
        TextView textDesc = null;
        if (!TextUtils.isEmpty(assets.getDescription())) {
            textDesc = new TextView(ctx);
            textDesc.setText(assets.getDescription());
        }

        TextView actionButton = new TextView(ctx);
        actionButton.setText(assets.getCallToActionText());

        View mediaView = assets.getMediaView();

        // The container is built with the layout, title, description and action views first; the
        // icon and image are added to its builder afterwards.
        natGameAdContainer = new NativeGameAdContainer.Builder()
                .setNativeAdLayout(nativeAdLayout)
                .setTitleView(textTitle)
                .setDescView(textDesc)
                .setActionView(actionButton).build();

        if (assets.getIconUri() != null) {
            ImageView imgView = new ImageView(ctx);
            imgView.setImageURI(assets.getIconUri());
            imgView.setScaleType(ImageView.ScaleType.FIT_XY);
            natGameAdContainer.builder.setIconView(imgView);
        }

        // The media view is preferred over the main image; either branch reports success, and the
        // check at the top ensures that one of them runs.
        if (mediaView != null) {
            natGameAdContainer.builder.setImageView(mediaView);
            notifyRequestAdSuccess();
        }else if (assets.getMainImageUri() != null){
            ImageView imgView = new ImageView(ctx);
            imgView.setImageURI(assets.getMainImageUri());
            natGameAdContainer.builder.setImageView(imgView);
            notifyRequestAdSuccess();
        }
    }

    /**
     * Interaction callbacks from the SDK, attached in startRequestAd before load.
     */
    public NativeAd.InteractionListener nativeAdViewListener = new NativeAd.InteractionListener() {
        @Override
        public void onImpressionHandled() {
            log("onImpressionHandled");
            // The show is reported from the SDK's impression callback, not from the render itself.
            notifyShowAd();
            if (resultBidder != null && !TextUtils.isEmpty(resultBidder.getBurl())) {
                // The burl is read here, because a later onBidResult can replace resultBidder
                // before the task runs.
                final String burl = resultBidder.getBurl();
                ThreadPoolUtil.runOnThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(burl)) {
                            return;
                        }
                        // Sent on the thread pool so the callback thread does not wait on the
                        // network.
                        HttpUtil.sendRequest(burl, 1000);
                    }
                });
            }
        }

        @Override
        public void onGeneralClickHandled() {
            log("onGeneralClickHandled");
            notifyClickAd();
        }
    };
}
