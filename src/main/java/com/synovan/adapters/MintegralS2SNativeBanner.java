/*
 * Serves a Mintegral native banner won through bidding. preLoadBid clears the state flags and,
 * once the SDK is initialized, returns a bid request that uses the buyer UID as its token.
 * onBidResult keeps the payload, and startRequestAd builds a bid handler on the UI thread and
 * loads that payload. The listener checks the first campaign, builds a NativeBannerView from it
 * and renders it, and a successful render marks the banner as loaded. startShowAd registers the
 * view and adds it to the container. After an impression, onFinishClearCache releases the handler.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import adcore.BaseNativeBannerAdapter;
import adcore.MintegralSdkManager;
import adconfig.AdCallback;
import adconfig.AdPlatConfig;
import adtrack.BannerAdRequestParams;
import bidding.BidRequest;
import bidding.BidResult;
import app.channel.PriceUtil;
import logging.LogUtil;
import nativegame.NativeBannerView;

import java.util.List;
import java.util.Map;

public class MintegralS2SNativeBanner extends BaseNativeBannerAdapter {
    public static final int ADPLAT_S2S_ID = 136;

    private String mAppid;
    private String mUnitid;
    private String mPayload;
    /**
     * Set only when a render succeeds, and cleared by each preLoadBid.
     */
    private boolean isloaded = false;
    /**
     * Set by the impression callback; it is what lets onFinishClearCache release the handler.
     */
    private boolean isShowed = false;
    private NativeBannerView mNativeBannerView;
    private MBBidNativeHandler mMBNativeHandler;
    /**
     * The campaign chosen by the last successful load; startShowAd needs it to register the view.
     */
    private Campaign campaign;
    private BidResult resultBidder;

    public MintegralS2SNativeBanner(ViewGroup adContainer,Context ctx, AdPlatConfig adPlatConfig , AdCallback adCallback, BannerAdRequestParams adRequestParams){
        super(adContainer, ctx, adPlatConfig, adCallback, adRequestParams);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId+"------Mintegral S2S Native Banner " + msg);
    }

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        this.resultBidder = bidResult;
        mPayload = bidResult.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload "+mPayload);
    }

    @Override
    public void onFinishClearCache() {
        // The handler is released, and close reported, only after an impression; a handler that
        // was never shown is kept. The listener is detached from a released handler and kept for
        // the next request.
        if (mMBNativeHandler != null && isShowed){
            mMBNativeHandler.bidRelease();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
            isShowed = false;
            notifyCloseAd();
        }
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");

        // Clearing both flags means each new bid round starts as not loaded and not shown.
        isloaded = false;
        isShowed = false;

        String[] vals = adPlatConfig.adIdVals.split(",");
        // The fields follow the "appId,appKey,unitId" layout, and only fields 0 and 2 go into the
        // bid.
        if (vals.length < 3)
            return null;
        mAppid = vals[0];
        mUnitid = vals[2];
        if(TextUtils.isEmpty(mUnitid) || ctx == null || ((Activity) ctx).isFinishing())
            return null;
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals,null);
            // The first call with an uninitialized SDK only starts init and returns no bid.
            return null;
        }
        // The Mintegral buyer UID goes out as the bid request's token.
        String buyerId = BidManager.getBuyerUid(ctx);

        log(" preLoadBid buyerid "+buyerId);

        BidRequest request = new BidRequest();
        request.setAppId(mAppid);
        request.setPlacementId(mUnitid);
        request.setPlatId(PriceUtil.formatId(15));
        request.setAdzTag(PriceUtil.formatId(adPlatConfig.platId));
        // 0 here, where the Columbus interstitial adapter sends 1.
        request.setInstl(0);
        request.setToken(buyerId);
        request.setSdkVer("MAL_16.9.91");
        request.setzKey(adzConfig.adzCode);
        request.setAdzType(adzConfig.adzType);
        return request;
    }

    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, String slotid, Map<String, Object> extra) {
        super.receiveBidResult(isWin, secondPrice, slotid, extra);

        if (resultBidder == null)
            return;
        // secondPrice is passed on as received, with no scaling.
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), secondPrice, slotid);
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 请求超时");
        // mNativeBannerView is null until onAdLoaded builds it, so a timeout before that point
        // only logs.
        if (this.mNativeBannerView != null) {
            this.mNativeBannerView.setTimeOut();
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        String[] vals = adPlatConfig.adIdVals.split(",");
        if (vals.length < 3)
            return false;

        String appId = vals[0];
        String appKey = vals[1];
        String unitId = vals[2];

        log(" unitid: "+unitId);

        // Only appId and unitId are checked for emptiness.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId))
            return false;

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String,Object> map = MBBidNativeHandler.getNativeProperties("", unitId);
                map.put("ad_num", 1);
                map.put("videoSupport", true);
                mMBNativeHandler = new MBBidNativeHandler(map,ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                // Without a payload from onBidResult no load starts, and this method still returns
                // true.
                if (mMBNativeHandler != null && !TextUtils.isEmpty(mPayload)){
                    mMBNativeHandler.bidLoad(mPayload);
                }
            }
        });

        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        // Nothing is shown unless a handler, a built view and a campaign all exist.
        if (mMBNativeHandler != null && mNativeBannerView != null && campaign != null) {
            mMBNativeHandler.registerView(mNativeBannerView,campaign);
            RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addAdView(mNativeBannerView,adLayoutParams);
        }
    }

    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {

        @Override
        public void onAdLoaded(List<Campaign> campaigns, int i) {
            log("onAdLoaded");
            // Results that arrive after a timeout, or after the Activity has started finishing,
            // are ignored.
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            if (campaigns == null || campaigns.isEmpty()) {
                log("素材加载错误");
                notifyRequestAdFail(-999,"素材加载错误");
                return;
            }

            // Only the first campaign is used, even if the list holds more.
            campaign = campaigns.get(0);

            // The app name serves as the banner title and the image URL as its media, so a
            // campaign missing either is treated as a failed load.
            if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                log("素材加载错误");
                notifyRequestAdFail(-999,"素材加载错误");
                return;
            }

            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                notifyRequestAdFail(-999,"url is null");
                return;
            }

            String title = campaign.getAppName();//标题
            String adbody = campaign.getAppDesc();//描述

            // This default is replaced only when getAdCall returns a non-null value, which may be
            // empty.
            String ctaText = "look over now";//展示文本

            if (campaign.getAdCall() != null) {
                ctaText = campaign.getAdCall();
            }
            MBAdChoice adChoice = new MBAdChoice(ctx);
            adChoice.setCampaign(campaign);
            // The timeout is checked again just before the view is built, since time has passed
            // since the first check.
            if (isTimeOut || ctx == null || ((Activity)ctx).isFinishing()){
                return;
            }
            NativeBannerView.Builder builder = new NativeBannerView.Builder();
            mNativeBannerView = builder.setRenderType(0)
                    .setNativeAdLayout(new RelativeLayout(ctx))
                    .setTitle(title)
                    .setMediaUrl(campaign.getImageUrl())
                    .setDesc(adbody)
                    .setCtaText(ctaText)
                    .setAdOptionsView(adChoice)
                    .setBannerType(((AdPlatConfig) adzConfig).bannerType)
                    .build(ctx);

            mNativeBannerView.render(new NativeBannerView.RenderListener() {
                @Override
                public void onRenderSuccess(NativeBannerView view) {
                    log("onRenderSuccess");
                    notifyRequestAdSuccess();
                    isloaded = true;
                }

                @Override
                public void onRenderFail(String msg) {
                    log("onRenderFail: "+msg);
                    // Render failures are reported with no timeout check.
                    notifyRequestAdFail(-999,msg);
                }
            });

        }

        @Override
        public void onAdLoadError(String s) {
            log("onAdLoadError: "+s);
            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            notifyRequestAdFail(-999,s);
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            // Every click is reported; this listener has no guard for repeated clicks.
            notifyClickAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            notifyShowAd();
            // Setting this flag after the impression is what lets the next onFinishClearCache
            // release the handler and report the close.
            isShowed = true;
        }
    };
}
