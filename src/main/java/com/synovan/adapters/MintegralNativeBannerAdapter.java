/*
 * Serves Mintegral bidding native ads as a banner rendered through NativeBannerView, in two
 * stages. First, preLoadBid asks BidManager for a bid, reports its price through notifyBidPrice
 * and keeps the response. Then startRequestAd builds an MBBidNativeHandler on the UI thread and
 * loads with that response's token. mNativeAdListener checks the first returned campaign, builds
 * and renders a NativeBannerView, and caches it once rendering succeeds. startShowAd registers the
 * cached view with the handler and adds it to the container. receiveBidResult sends a win or loss
 * notice for the stored response, and onFinishClearCache releases the handler and drops the
 * campaign and cached view.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import adcore.BaseBannerAdapter;
import adcore.MintegralSdkManager;
import adconfig.AdCallback;
import adconfig.AdPlatConfig;
import adtrack.AdPlatParams;
import bidding.BidRequest;
import logging.LogUtil;
import nativegame.NativeBannerView;

import java.util.List;
import java.util.Map;

public class MintegralNativeBannerAdapter extends BaseBannerAdapter {
    /**
     * The third config entry, saved by preLoadBid before the bid is requested.
     */
    public String mUnitid;
    public final static int ADPLAT_C2S_ID = 327;
    private MBBidNativeHandler mMBNativeHandler;
    /**
     * The last successful bid response. Its token drives bidLoad and it receives the win or loss
     * notice. It stays null until a bid succeeds, and in that case startRequestAd issues no load.
     */
    private BidResponsed responsed;
    private Campaign campaign = null;

    /**
     * This holds the view as built. cacheNativeBannerView is set only after rendering succeeds,
     * and that is the one startShowAd uses.
     */
    private NativeBannerView mNativeBannerView;
    private NativeBannerView cacheNativeBannerView = null;

    public MintegralNativeBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdCallback adCallback, AdPlatParams adPlatParams) {
        super(viewGroup, context, adPlatConfig, adCallback, adPlatParams);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Mintegral C2S Native Banner " + msg);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (mNativeAdListener != null) {
            mNativeAdListener = null;
        }
        if (mMBNativeHandler != null) {
            mMBNativeHandler.bidRelease();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
        }
        if (campaign != null) {
            campaign = null;
        }
        if (cacheNativeBannerView != null) {
            cacheNativeBannerView = null;
        }
    }

    @Override
    public boolean isPreLoadBid() {
        return true;
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        // The config is read as appId,appKey,unitId; fewer than three entries gives no bid
        // request.
        String ids[] =  adPlatConfig.adIdVals.split(",");
        if (ids.length < 3) {
            return null;
        }
        mUnitid = ids[2];

        if (TextUtils.isEmpty(mUnitid)) {
            return null;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // An uninitialized SDK gets initialized with the whole id string, and this round produces
        // no bid.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals,null);
            return null;
        }

        BidManager bidManager = new BidManager("", /*unitId*/mUnitid);
        bidManager.setBidListener(new BidListennning() {
            @Override
            public void onFailed(String msg) {
                log("onFailed msg " + msg);
                // A failed bid is reported as a price of zero rather than as an error.
                notifyBidPrice(0.00);
            }

            @Override
            public void onSuccessed(BidResponsed bidResponsed) {
                log("onSuccessed bidResponsed " + bidResponsed);
                // A missing response, token or price also reports zero, and responsed keeps
                // whatever it held before.
                if (bidResponsed == null || TextUtils.isEmpty(bidResponsed.getBidToken()) || TextUtils.isEmpty(bidResponsed.getPrice())) {
                    notifyBidPrice(0.00);
                    return;
                }
                // The price string is divided by 1000, so "3.2" becomes 0.0032. A non-numeric
                // price makes parseDouble throw inside this callback.
                double ecpm = Double.parseDouble(bidResponsed.getPrice()) / 1000;

                responsed = bidResponsed;

                notifyBidPrice(ecpm);
            }
        });
        // request bidding token and price
        bidManager.bid();

        // An empty request object is returned at once; the price itself arrives later through the
        // bid listener.
        return new BidRequest();
    }

    @Override
    public void receiveBidResult(boolean win, double price, String loseReason, Map<String, Object> map) {
        super.receiveBidResult(win, price, loseReason, map);
        // Without a stored response there is nothing to notify. A loss always uses the
        // price-not-highest code, whatever loseReason holds.
        if (responsed == null) {
            return;
        }
        if (win) {
            responsed.sendWinNotice(ctx);
        } else {
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // The same three-part config is used here; appKey is read but never checked.
        String ids[] =  adPlatConfig.adIdVals.split(",");
        if (ids.length < 3) {
            return false;
        }
        String appId = ids[0];
        String appKey = ids[1];
        String unitId = ids[2];
        log(" unitid: " + unitId);
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        if (TextUtils.isEmpty(unitId)) {
            return false;
        }

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The handler is created and loads on the UI thread, so true means only that this
                // work was scheduled. The properties ask for one ad with video allowed.
                Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", /*unitId*/ unitId);
                properties.put("ad_num", 1);
                properties.put("videoSupport", true);
                mMBNativeHandler = new MBBidNativeHandler(properties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                // Loading needs a stored bid token; without one, no load starts and no callback
                // follows.
                if (mMBNativeHandler != null && responsed != null) {
                    mMBNativeHandler.bidLoad(responsed.getBidToken());
                }
            }
        });

        return true;
    }

    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {

        @Override
        public void onAdLoaded(List<Campaign> list, int template) {
            log("onAdLoaded");
            // Only the first campaign is used. An empty list, a null campaign, or a missing app
            // name or image URL each fail the request with -999.
            if(list == null || list.isEmpty()){
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }

            campaign = list.get(0);

            if(campaign == null || TextUtils.isEmpty(campaign.getAppName())){
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }

            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                notifyRequestAdFail(-999,"url is null");
                return;
            }

            String title = campaign.getAppName();
            String desc = campaign.getAppDesc();
            String adCall = campaign.getAdCall();
            // A missing call-to-action falls back to a fixed English label.
            if (adCall == null){
                adCall = "look over now";
            }

            // The creative id is recorded before rendering, as long as the handler still exists.
            if (mMBNativeHandler != null) {
                String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }

            // If the activity is gone at this point, the load ends with neither success nor
            // failure reported.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            MBAdChoice adChoice = new MBAdChoice(ctx);
            adChoice.setCampaign(campaign);

            NativeBannerView.Builder builder = new NativeBannerView.Builder();
            builder.setRenderType(0);
            builder.setNativeAdLayout(new RelativeLayout(ctx));
            builder.setTitle(title);
            builder.setMediaUrl(campaign.getImageUrl());
            builder.setDesc(desc);
            builder.setCtaText(adCall);
            builder.setAdOptionsView(adChoice);

            // Success is reported only after rendering succeeds, and the rendered view is what
            // gets cached; a render failure becomes a request failure.
            mNativeBannerView = builder.build(ctx);
            mNativeBannerView.render(new NativeBannerView.RenderListener() {

                @Override
                public void onRenderSuccess(NativeBannerView view) {
                    log("onRenderSuccess");
                    cacheNativeBannerView = view;
                    notifyRequestAdSuccess();
                }

                @Override
                public void onRenderFail(String msg) {
                    log("onRenderFail: " + msg);
                    notifyRequestAdFail(-999,msg);
                }
            });
        }

        @Override
        public void onAdLoadError(String error) {
            log("onAdLoadError: " + error);
            notifyRequestAdFail(-999,error);
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

        // Show is reported on the SDK's impression callback, not when startShowAd adds the view.
        @Override
        public void onLoggingImpression(int adsourceType) {
            log("onLoggingImpression");
            notifyShowAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }
    };

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The handler, campaign and rendered view must all be present. The view is
                // registered with the handler and then added full width and centered in the
                // container.
                if (mMBNativeHandler != null && campaign != null && cacheNativeBannerView != null) {
                    mMBNativeHandler.registerView(cacheNativeBannerView, campaign);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    addAdView(cacheNativeBannerView, params);
                }
            }
        });
    }
}
