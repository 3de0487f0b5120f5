/*
 * Runs a server-to-server bidding native ad on the Vungle SDK and renders it as a native game ad
 * container. preLoadBid initializes the SDK on its first call, and on later calls it builds a
 * BidRequest with a Vungle bidding token and records the placement id. onBidResult keeps the ad
 * markup, startRequestAd loads that markup into a NativeAd on the UI thread, and the listener
 * reports load, impression, click and play errors. startShowAd builds title, body, media and
 * call-to-action views, and once the container renders it registers them with the NativeAd;
 * closing the container clears it and reports the close.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vungle.ads.BaseAd;
import com.vungle.ads.NativeAd;
import com.vungle.ads.NativeAdListener;
import com.vungle.ads.VungleAds;
import com.vungle.ads.VungleError;

import java.util.Map;

import adcore.VungleSdkManager;
import bidding.BidRequest;
import config.AdCallback;
import config.NativeAdPlatConfig;
import lifecycle.ActivityTracker;
import listeners.NativeAdLoadOptions;
import logging.LogUtil;
import app.channel.PriceUtil;

public class VungleS2SNativeAdapter extends adcore.NativeAdapterBase {
    //平台id
    public final static int ADPLAT_S2S_ID = 195;
    private static final String TAG = "------Vungle S2S Native Ad ";
    private bidding.BidResult resultBidder;
    /**
     * The payload from onBidResult, which startRequestAd loads.
     */
    private String adMarkup;
    /**
     * Set by preLoadBid from the second id value and used when startRequestAd creates the
     * NativeAd, so preLoadBid must run first.
     */
    private String placementId = null;
    private NativeAd mNativeAd;
    /**
     * Built in renderNatGameAdView and destroyed in onFinishClearCache.
     */
    private nativegame.NativeGameAdContainer natGameAdContainer;

    public VungleS2SNativeAdapter(RelativeLayout relativeLayout, Context context, NativeAdPlatConfig adPlatConfig, AdCallback adCallback, NativeAdLoadOptions adLoadOptions) {
        super(relativeLayout, context, adPlatConfig, adCallback, adLoadOptions);
    }

    private void log(String message) {
        String logLabel = adPlatConfig.platId + TAG;
        LogUtil.LogDByDebug(logLabel + message);
    }

    /**
     * Stores the bid result and reports its price before a request can load the markup.
     */
    @Override
    public void onBidResult(bidding.BidResult bidResult) {
        log(" onBidResult");
        //公共处理
        resultBidder = bidResult;
        adMarkup = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
    }


    // 监听NativeAd的生命周期相关的事件类
    public NativeAdListener mNativeAdListener = new NativeAdListener() {

        @Override
        public void onAdStart(BaseAd baseAd) {

        }

        @Override
        public void onAdImpression(BaseAd baseAd) {
            log("onAdImpression ");
            notifyShowAd();
        }

        // 点击广告
        @Override
        public void onAdClicked(BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        // 广告播放结束
        @Override
        public void onAdEnd(BaseAd baseAd) {
            log("onAdEnd ");
        }

        // 加载广告失败
        @Override
        public void onAdFailedToLoad(BaseAd baseAd, VungleError adError) {
            // A load result that comes after the base timeout, or after the Activity has gone
            // away, is dropped so it does not produce a late notification.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            String msg = adError.getErrorMessage();
            int code = adError.getCode();
            log("onAdFailedToLoad " + msg);
            notifyRequestAdFail(code, msg);
        }

        // 加载广告成功
        @Override
        public void onAdLoaded(BaseAd baseAd) {

            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdLoaded ");
            // A null ad gives an empty creative id rather than throwing.
            String creativeId = baseAd != null ? baseAd.getCreativeId() : "";
            setCreativeId(creativeId);
            notifyRequestAdSuccess();

        }

        @Override
        public void onAdLeftApplication(BaseAd baseAd) {

        }

        // 播放广告的错误回调
        @Override
        public void onAdFailedToPlay(BaseAd baseAd, VungleError adError) {

            // Play errors are reported as show errors with the SDK code and message.
            String msg = adError.getErrorMessage();
            int code = adError.getCode();
            notifyShowAdError(code, msg);

        }
    };

    /**
     * The nurl and lurl are passed on as they are, with no macro filled in. Nothing is sent when
     * there is no bid result.
     */
    @Override
    public void receiveBidResult(boolean win, double price, String winnerPlatId, Map<String, Object> extMaps) {
        //公共处理
        super.receiveBidResult(win, price, winnerPlatId, extMaps);
        if (resultBidder == null) {
            return;
        }
        //nurl lurl
        String nurl = resultBidder.getNurl();
        String lurl = resultBidder.getLurl();
        notifyDisplayWinner(win, nurl, lurl, price, winnerPlatId);
    }


    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Cleanup runs on the UI thread, also while the Activity is finishing.
        if (ctx == null) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (natGameAdContainer != null) {
                    natGameAdContainer.destory();
                }
                if (mNativeAd != null) {
                    mNativeAd.unregisterView();
                }
            }
        });


    }

    /**
     * Returns null for ids without a comma, for a missing or finishing Activity, and on the first
     * call, which only starts SDK init.
     */
    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid:" + adPlatConfig.adIdVals);
        String[] spaceParamArr = adPlatConfig.adIdVals.split(",");
        if (spaceParamArr.length < 2) {
            return null;
        }
        // placementId is stored before the Activity check, so it is updated even when this call
        // returns null.
        placementId = spaceParamArr[1];
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        VungleSdkManager sdkManager = VungleSdkManager.getInstance();
        if (!sdkManager.isInit()) {
            sdkManager.initSDK(ctx, spaceParamArr[0], null);
            log(" vungle s2s not init");

            return null;
        }
        // The token is taken synchronously with the application context from ActivityTracker, so
        // there is no wait here.
        String biddingToken = VungleAds.getBiddingToken(
                ActivityTracker.getInstance().getApplicationContext());

        // platId is the fixed value 7, adzTag carries this config's platId, and instl is 0.
        return new BidRequest()
                .setAppId(spaceParamArr[0])
                .setPlacementId(placementId)
                .setPlatId(PriceUtil.intToString(7))
                .setAdzTag(PriceUtil.intToString(adPlatConfig.platId))
                .setInstl(0)
                .setToken(biddingToken)
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }


    /**
     * Returns true once the load is posted to the UI thread. The outcome arrives through
     * mNativeAdListener.
     */
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each request creates a new NativeAd and replaces the reference to any earlier
                // one.
                mNativeAd = new NativeAd(ctx, placementId);//传入上下文和placementId
                mNativeAd.setAdListener(mNativeAdListener);//NativeAd的生命周期回调
                mNativeAd.load(adMarkup);
            }
        });
        return true;
    }


    /**
     * Rendering builds views, so it is posted to the UI thread.
     */
    @Override
    public void startShowAd(nativegame.NativeGameAdContainer.AdLimitSize natGameAdLimitSize) {
        log(" startShowAd natGameAdLimitSize " + natGameAdLimitSize);
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderNatGameAdView(natGameAdLimitSize);
            }
        });
    }


    /**
     * 移动游戏广告自渲染
     */
    private void renderNatGameAdView(nativegame.NativeGameAdContainer.AdLimitSize limitSize) {
        // Without a loaded NativeAd or a live Activity there is nothing to render.
        if (mNativeAd == null || ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        FrameLayout myNativeAdLayout = new FrameLayout(ctx); //原生广告根布局
        com.vungle.ads.internal.ui.view.MediaView mediaView = new com.vungle.ads.internal.ui.view.MediaView(ctx); //媒体信息视图
        TextView titleView = new TextView(ctx); //标题
        titleView.setText(mNativeAd.getAdTitle());
        // A null description view is passed to the builder when the body text is empty.
        TextView descriptionView = null; //描述，无内容时不设置
        if (!TextUtils.isEmpty(mNativeAd.getAdBodyText())) {
            descriptionView = new TextView(ctx);
            descriptionView.setText(mNativeAd.getAdBodyText());
        }
        TextView buttonView = new TextView(ctx); //响应标题
        buttonView.setText(mNativeAd.getAdCallToActionText());
        // The builder gathers the layout and views, and render then places them in rootView within
        // the given size limit.
        natGameAdContainer = new nativegame.NativeGameAdContainer.Builder()
                .setNativeAdLayout(myNativeAdLayout)
                .setImageView(mediaView)
                .setCloseButtonLocation(9) //关闭按钮的位置
                .setTitleView(titleView)
                .setDescView(descriptionView)
                .setActionView(buttonView)
                .build();
        natGameAdContainer.render((Activity) ctx, limitSize, new nativegame.NativeGameAdContainer.NativeGameAdRenderCallback() {
            @Override
            public void onRenderSuccess(nativegame.NativeGameAdContainer.Builder builder) {
                // Interaction is registered only after a successful render, with the click view
                // the builder provides.
                mNativeAd.registerViewForInteraction(myNativeAdLayout, mediaView, null, builder.getClickView());
            }


            @Override
            public void onRenderFailure() {
                log(" onRenderFailure ");
            }


            @Override
            public void close() {
                //关闭时释放资源
                onFinishClearCache();
                notifyCloseAd();
            }
        }, rootView);
    }



}
