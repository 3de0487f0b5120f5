/*
 * Serves a server-to-server bid native banner from Mintegral. preLoadBid parses the
 * comma-separated id string, starts the SDK if needed, and builds a bid request that carries the
 * buyer token; onBidResult then stores the returned payload and reports the price. startRequestAd
 * creates the bid native handler on the UI thread and loads that payload. The listener renders the
 * first campaign into a NativeBannerView and caches it for startShowAd, which registers the view
 * with the handler and adds it centred. onFinishClearCache releases the handler and clears the
 * cached campaign and view.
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

import java.util.List;
import java.util.Map;

import adcore.BaseBannerAdapter;
import adcore.MintegralSdkManager;
import adconfig.AdPlatConfig;
import adconfig.AdCallback;
import adtrack.AdPlatParams;
import bidding.BidRequest;
import bidding.BidResult;
import logging.LogUtil;
import nativegame.NativeBannerView;
import app.channel.PriceUtil;

public class MintegralS2SNativeBannerAdapter extends BaseBannerAdapter {
    // 平台ID
    public final static int ADPLAT_S2S_ID = 136;

    /**
     * Unit id from the third comma-separated field, set in preLoadBid; startRequestAd parses its
     * own local copy instead.
     */
    private String mUnitid;

    private String mAppid;

    /**
     * Set only when rendering succeeds; startShowAd shows nothing while it is null.
     */
    private NativeBannerView cacheNativeBannerView = null;

    private NativeBannerView mNativeBannerView;
    /**
     * Bid payload from the last onBidResult. startRequestAd skips bidLoad when it is empty, so a
     * request made before any bid result loads nothing.
     */
    private String mPayload;
    private MBBidNativeHandler mMBNativeHandler;
    /**
     * First campaign of the last successful load. Both it and the cached view must be non-null for
     * startShowAd to display anything.
     */
    private Campaign campaign = null;
    private BidResult resultBidder;//竞价信息

    public MintegralS2SNativeBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdCallback adCallback, AdPlatParams adPlatParams) {
        super(viewGroup, context, adPlatConfig, adCallback, adPlatParams);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId+"------Mintegral S2S Native Banner ";
        LogUtil.LogDByDebug(tag+msg);
    }

    /**
     * Keeps the whole result so receiveBidResult can later read its win and loss URLs, and reports
     * its price upward. The result must be non-null, because getPayLoad is called on it directly.
     */
    @Override
    public void onBidResult(BidResult result) {
        log(" onBidResult");
        resultBidder = result;
        mPayload = resultBidder.getPayLoad();
        notifyBidPrice(resultBidder.getPrice());
        log(" onBidResult mPayload"+" "+mPayload);
    }

    /**
     * Unhooks the listener from the handler and calls bidRelease before dropping the reference. It
     * also clears the campaign and the cached view, so startShowAd cannot show stale content
     * afterwards.
     */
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


    /**
     * Expects adIdVals in the form appId,appKey,unitId; for example "a1,k1,u1" gives mAppid a1 and
     * mUnitid u1. String.split drops trailing empty fields, so "a1,k1," yields only two fields and
     * this returns null. It also returns null for an empty unit id, a missing or finishing
     * activity, or an uninitialised SDK.
     */
    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3) {
            return null;
        }
        mAppid = ids[0];
        mUnitid = ids[2];
        if (TextUtils.isEmpty(mUnitid)) {

            return null;
        }
        // The context must be an Activity; a finishing one aborts the bid.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // Initialisation is started but not awaited, so this call produces no bid. A later
        // preLoadBid can bid once isInit reports true.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx,adPlatConfig.adIdVals,null);
            return null;
        }
        // The buyer uid from Mintegral's BidManager is sent as the request token.
        String buyerid = BidManager.getBuyerUid(ctx);

        log(" preLoadBid buyerid "+buyerid);

        // Platform id 15 and the configured platId both pass through PriceUtil.convertId. The
        // request also sends instl 0 and a fixed SDK version string, together with the zone code
        // and type from adzConfig.
        return new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(PriceUtil.convertId(15))
                .setAdzTag(PriceUtil.convertId(adPlatConfig.platId))
                .setInstl(0)
                .setToken(buyerid)
                .setSdkVer("MAL_16.9.91")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType);
    }

    /**
     * Lets the base class handle the outcome first. If a bid result was stored, it then reports
     * win or loss using that result's own nurl and lurl, plus the outbidding price and the
     * winner's nurl; without a prior onBidResult nothing more is reported.
     */
    @Override
    public void receiveBidResult(boolean isWin, double outBiddingPrice, String nurl, Map<String,Object> winnerExtrasMap) {
        super.receiveBidResult(isWin,outBiddingPrice,nurl,winnerExtrasMap);
        if (resultBidder == null) {
            return;
        }
        notifyDisplayWinner(isWin,resultBidder.getNurl(),resultBidder.getLurl(),outBiddingPrice,nurl);
    }

    /**
     * Requires at least three fields and a non-empty app id and unit id. It returns true as soon
     * as the work is posted to the UI thread; success or failure arrives later through
     * mNativeAdListener.
     */
    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3) {
            return false;
        }
        String appId = ids[0];
        String appKey = ids[1];
        String unitid = ids[2];
        log(" unitid: "+unitid);
        if (TextUtils.isEmpty(appId)|| TextUtils.isEmpty(unitid)) {

            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Requests one ad with video support. The handler is built on the UI thread and
                // gets the listener before bidLoad, so load callbacks come back to this adapter.
                Map<String, Object> nativeProperties = MBBidNativeHandler.getNativeProperties("", unitid);
                nativeProperties.put("ad_num", 1);
                nativeProperties.put("videoSupport", true);
                mMBNativeHandler = new MBBidNativeHandler(nativeProperties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                // Without a payload from onBidResult, nothing is loaded for this request.
                if (mMBNativeHandler != null && !TextUtils.isEmpty(mPayload)) {
                    mMBNativeHandler.bidLoad(mPayload);
                }
            }
        });
        return true;
    }

    /**
     * Does nothing unless a load delivered a campaign and its rendering succeeded. The cached view
     * is registered with the handler for that campaign, then added full width and wrap height,
     * centred in its parent.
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
                if (mMBNativeHandler != null && campaign != null) {
                    if (cacheNativeBannerView != null) {
                        mMBNativeHandler.registerView(cacheNativeBannerView, campaign);
                        RelativeLayout.LayoutParams layoutParams =  new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        addAdView(cacheNativeBannerView,layoutParams);
                    }
                }
            }
        });
    }



    /**
     * Uses only the first campaign, which must have both an app name and an image URL; otherwise
     * the request fails with code -999. A missing call-to-action text falls back to "look over
     * now".
     */
    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> campaigns, int i) {
            log("onAdLoaded");
            if (campaigns != null && !campaigns.isEmpty()) {
                campaign = campaigns.get(0);
                if (campaign != null && !TextUtils.isEmpty(campaign.getAppName())) {
                    if (!TextUtils.isEmpty(campaign.getImageUrl())) {
                        String title = campaign.getAppName();
                        String description = campaign.getAppDesc();
                        String ctaText = campaign.getAdCall() == null ? "look over now" : campaign.getAdCall();
                        //add creativeId
                        if(mMBNativeHandler!=null){
                            // The creative id is recorded before the context check below, so it is
                            // kept even if rendering is then abandoned.
                            String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                            log("creativeId:"+creativeId);
                            setCreativeId(creativeId);
                        }
                        // If the activity has gone, the callback returns without reporting success
                        // or failure.
                        if (ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        // The AdChoice view is bound to the campaign and passed to the builder,
                        // along with render type 0 and a fresh RelativeLayout.
                        MBAdChoice adOptionsView = new MBAdChoice(ctx);
                        adOptionsView.setCampaign(campaign);
                        mNativeBannerView = new NativeBannerView.Builder()
                                .setRenderType(0)
                                .setNativeAdLayout(new RelativeLayout(ctx))
                                .setTitle(title)
                                .setMediaUrl(campaign.getImageUrl())
                                .setDesc(description)
                                .setCtaText(ctaText)
                                .setAdOptionsView(adOptionsView)
                                .build(ctx);
                        // Success is reported only after rendering. The view handed to
                        // onRenderSuccess, not mNativeBannerView, is the one startShowAd adds.
                        mNativeBannerView.render(new NativeBannerView.RenderListener() {

                            @Override
                            public void onRenderFail(String msg) {
                                log("onRenderFail: "+msg);
                                notifyRequestAdFail(-999,msg);
                            }

                            @Override
                            public void onRenderSuccess(NativeBannerView view) {
                                log("onRenderSuccess");
                                cacheNativeBannerView = view;
                                notifyRequestAdSuccess();
                            }
                        });

                    } else {
                        notifyRequestAdFail(-999,"url is null");
                    }
                } else {
                    log("素材加载错误");
                    notifyRequestAdFail(-999,"素材加载错误");
                }
            } else {
                log("素材加载错误");
                notifyRequestAdFail(-999,"素材加载错误");
            }

        }

        @Override
        public void onAdLoadError(String s) {
            log("onAdLoadError: "+s);
            notifyRequestAdFail(-999,s);
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        // The SDK's impression callback, not the addAdView call in startShowAd, reports the ad as
        // shown; clicks likewise come only from onAdClick.
        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            notifyShowAd();
        }
    };
}
