/*
 * Adapts Mintegral native ads into a banner. startRequestAd reads "appId,appKey,unitId" from the
 * config; on the first call it only starts SDK init and returns false. Otherwise loadBannerAd
 * creates an MBNativeHandler on the UI thread that asks for a single ad. onAdLoaded checks the
 * first campaign, builds a NativeBannerView with an ad-choice view, and renders it; only a
 * successful render stores the view and reports success. startShowAd registers that view with the
 * handler and adds it centred; onFinishClearCache releases the handler and drops the stored state.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

import adconfig.AdCallback;
import adconfig.AdPlatConfig;
import adcore.BaseBannerAdapter;
import adcore.MintegralSdkManager;
import adtrack.AdPlatParams;
import logging.LogUtil;
import nativegame.NativeBannerView;

public class MintegralNativeBannerAdapter2 extends BaseBannerAdapter {

    private final static String TAG = "------Mintegral Native Banner ";
    public final static int ADPLAT_ID = 821;

    /**
     * Positions of each value in the comma-separated config; ONLINE_CONFIG_SIZE is the minimum
     * number of parts.
     */
    private final static int ONLINE_CONFIG_APPID = 0;
    private final static int ONLINE_CONFIG_APPKEY = 1;
    private final static int ONLINE_CONFIG_UNITID = 2;
    private final static int ONLINE_CONFIG_SIZE = 3;

    private MBNativeHandler mMBNativeHandler;
    private Campaign campaign;
    private NativeBannerView nativeBannerView;
    /**
     * mNativeBannerView holds the view as built. nativeBannerView is set only on render success,
     * and only that field is shown.
     */
    private NativeBannerView mNativeBannerView;

    public MintegralNativeBannerAdapter2(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdCallback adCallback, AdPlatParams adPlatParams) {
        super(viewGroup, context, adPlatConfig, adCallback, adPlatParams);
    }

    @Override
    public void onFinishClearCache() {

        if (mNativeAdListener != null) mNativeAdListener = null;
        // The handler is released, its listener detached and the field nulled, so startShowAd's
        // null check skips display after a clear.
        if (mMBNativeHandler != null) {
            mMBNativeHandler.release();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
        }
        if (nativeBannerView != null) nativeBannerView = null;
        if (campaign != null) campaign = null;

    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");

        String[] ids = adPlatConfig.adIdVals.split(",");
        // A config like "a,b" has two parts and is rejected, but appKey is never checked for being
        // empty.
        if (ids.length < ONLINE_CONFIG_SIZE) return false;

        String appid = ids[ONLINE_CONFIG_APPID];
        String appKey = ids[ONLINE_CONFIG_APPKEY];
        String unitid = ids[ONLINE_CONFIG_UNITID];
        log(" unitid: " + unitid);
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) return false;

        // While the SDK is not initialized, this call only starts init with the whole config
        // string and returns false.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return false;
        }

        loadBannerAd(unitid);

        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) return;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Display needs the handler, the rendered view and the campaign, so nothing is
                // shown before render success or after a clear.
                if (mMBNativeHandler != null && nativeBannerView != null && campaign != null) {
                    mMBNativeHandler.registerView(nativeBannerView, campaign);

                    // The banner spans the parent's width, wraps its content's height and is
                    // centred.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    addAdView(nativeBannerView, lp);

                }

            }
        });

    }

    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            notifyShowAd();
        }

        @Override
        public void onAdLoadError(String reason) {

            log("onAdLoadError: " + reason);
            notifyRequestAdFail(-999, reason);
        }

        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");
            if (list == null || list.isEmpty()) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }

            // Only the first campaign is used, which matches the ad_num of 1 set in loadBannerAd.
            campaign = list.get(0);
            if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }

            // The image URL is required because the banner uses it as its media.
            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                notifyRequestAdFail(-999, "url is null");
                return;
            }

            String appName = campaign.getAppName();
            String appDesc = campaign.getAppDesc();
            String adCall = campaign.getAdCall();
            // A null call-to-action falls back to fixed text, but an empty one is kept as it is.
            if (adCall == null) {
                adCall = "look over now";
            }


            // The handler's request id is recorded as the creative id whenever the handler still
            // exists.
            if (mMBNativeHandler != null) {
                String creativeId = mMBNativeHandler.getRequestId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }

            //检查ctx
            if (ctx == null || ((Activity) ctx).isFinishing()) return;

            MBAdChoice adChoice = new MBAdChoice(ctx);
            adChoice.setCampaign(campaign);


            NativeBannerView.Builder builder = new NativeBannerView.Builder();
            mNativeBannerView = builder.setRenderType(0)
                    .setNativeAdLayout(new RelativeLayout(ctx))
                    .setTitle(appName)
                    .setMediaUrl(campaign.getImageUrl())
                    .setDesc(appDesc)
                    .setCtaText(adCall)
                    .setAdOptionsView(adChoice)
                    .build(ctx);
            mNativeBannerView.render(new NativeBannerView.RenderListener() {
                @Override
                public void onRenderFail(String s) {
                    log("onRenderFail: " + s);
                    notifyRequestAdFail(-999, s);
                }

                @Override
                public void onRenderSuccess(NativeBannerView nativeBannerView) {
                    log("onRenderSuccess");
                    MintegralNativeBannerAdapter2.this.nativeBannerView = nativeBannerView;
                    notifyRequestAdSuccess();
                }
            });


        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

    };

    private void loadBannerAd(final String unitId) {
        log("loadBannerAd");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The properties use an empty placement id with the unit id, request a single ad,
                // and enable video support before the handler loads.
                Map<String, Object> nativeProperties = MBNativeHandler.getNativeProperties("", unitId);
                nativeProperties.put("ad_num", 1);
                nativeProperties.put("videoSupport", true);

                mMBNativeHandler = new MBNativeHandler(nativeProperties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                mMBNativeHandler.load();
            }
        });
    }


    private void log(String msg) {

        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

}
