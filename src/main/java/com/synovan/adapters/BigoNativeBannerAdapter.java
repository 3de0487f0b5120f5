/*
 * Loads a Bigo native ad and renders it as a banner, with an optional client-side bidding mode.
 * startRequestAd checks an "appId,slotId" config, starts SDK initialization if needed, and loads
 * through the shared listener field. Its onAdLoaded stores the NativeAd, checks the bid price in
 * bidding mode, and calls renderBannerView, which builds the layout through NativeRenderView on
 * the UI thread and reports success only after rendering succeeds. startShowAd later attaches the
 * rendered view to the banner container. receiveBidResult reports win or loss to the ad's bid, and
 * onFinishClearCache detaches the view, destroys the ad and drops the listener.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import sg.bigo.ads.api.AdBid;
import sg.bigo.ads.api.AdError;
import sg.bigo.ads.api.AdInteractionListener;
import sg.bigo.ads.api.AdLoadListener;
import sg.bigo.ads.api.MediaView;
import sg.bigo.ads.api.NativeAd;
import sg.bigo.ads.api.NativeAdLoader;
import sg.bigo.ads.api.NativeAdRequest;
import sg.bigo.ads.api.VideoController;

import adcore.BaseBannerAdapter;
import adcore.BigoInitManager;
import adconfig.AdCallback;
import adconfig.AdPlatConfig;
import adtrack.AdPlatParams;
import logging.LogUtil;
import nativegame.NativeRenderView;
import app.channel.ScreenUtil;

public class BigoNativeBannerAdapter extends BaseBannerAdapter {

    //Ad id
    public static final int ADPLAT_ID = 238;
    /**
     * The bidding id is the plain id plus one, 239.
     */
    public static final int ADPLAT_C2S_ID = ADPLAT_ID + 1;//c2s

    /**
     * Set in onAdLoaded and used by rendering, bid reporting and cleanup; onFinishClearCache
     * destroys and nulls it.
     */
    private NativeAd mNativeAd;
    /**
     * Set only when rendering succeeds; showBannerView adds it to the container.
     */
    private NativeRenderView mNativeBannerView;

    public BigoNativeBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig config, AdCallback adListener,AdPlatParams adPlatParams) {
        super(viewGroup, context, config, adListener,adPlatParams);
    }

    private void log(String msg) {
        String TAG = "------Bigo NativeBanner ";
        // The log tag depends on whether this instance runs in bidding mode.
        if (isBidding()) {
            TAG = "------Bigo C2S NativeBanner ";
        }
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }


    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (null != listener) {
            listener = null;
        }
        // The rendered view is taken out of rootView before the ad behind it is destroyed.
        if (rootView != null && mNativeBannerView != null) {
            rootView.removeView(mNativeBannerView);
        }
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }

    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, String failureBidders, Map<String, Object> extra) {
        super.receiveBidResult(isWin, secondPrice, failureBidders, extra);
        // Bid feedback is sent only in bidding mode and only when the loaded ad carries a bid.
        if (isBidding() && mNativeAd != null && mNativeAd.getBid() != null) {
            AdBid adBid = mNativeAd.getBid();
            if (isWin) {
                adBid.notifyWin(0.0, "");
            } else {
                // The second price is multiplied by 1000, the inverse of the division in
                // onAdLoaded, e.g. 1.2 is sent as 1200.0.
                adBid.notifyLoss(secondPrice*1000.0, "", 101);//lose reason
            }
        }
    }


    @Override
    public boolean startRequestAd() {
        log(" startRequestAd 广告开始");
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        // Both an app id and a slot id are needed, e.g. "app,slot"; with fewer entries the request
        // fails at once.
        if (adIdVals.length < 2) {
            return false;
        }
        String appId = adIdVals[0];
        final String pid = adIdVals[1];
        log("pid : " +pid);
        if (TextUtils.isEmpty(appId) || pid == null) {
            return false;
        }
        // ctx must be an Activity; the cast throws for any other Context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        //初始化
        if(!BigoInitManager.getInstance().isInit()){
            BigoInitManager.getInstance().initSDK(ctx, appId, null);
            return false;
        }else{
            log("start request");
        }

        final NativeAdRequest request = new NativeAdRequest.Builder().withSlotId(pid).build();
        // The loader takes whatever the public listener field holds at this moment.
        NativeAdLoader nativeAdLoader = new NativeAdLoader.Builder().withAdLoadListener(listener).build();
        //Load native ad
        nativeAdLoader.loadAd(request);
        log("return true");
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (null != ctx && !((Activity) ctx).isFinishing()) {
            showBannerView();
        }
    }

    /**
     * 渲染本地信息流模板
     *
     * @param isBidding
     * @param ecpm
     */
    private void renderBannerView(final boolean isBidding, final double ecpm) {
        // Runs after onAdLoaded has stored mNativeAd; all view building happens on the UI thread.
        if (null != ctx && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only clicks and impressions reach the base class; close, error and open
                    // events are only logged.
                    mNativeAd.setAdInteractionListener(new AdInteractionListener() {
                        @Override
                        public void onAdClicked() {
                            log("onAdClicked ");
                            notifyClickAd();
                        }

                        @Override
                        public void onAdClosed() {
                            log("onAdClosed ");
                        }

                        @Override
                        public void onAdError(@NonNull AdError adError) {
                            log("onAdError "+adError.getMessage());

                        }

                        @Override
                        public void onAdImpression() {
                            log("onAdImpression ");
                            notifyShowAd();

                        }

                        @Override
                        public void onAdOpened() {
                            log("onAdOpened ");
                        }
                    });

                    RelativeLayout nativeAdView = new RelativeLayout(ctx);
                    MediaView mediaView = new MediaView(ctx);
                    TextView tvTitle = new TextView(ctx);
                    tvTitle.setTag(2);
                    TextView tvDesc = new TextView(ctx);
                    tvDesc.setTag(6);
                    TextView tvCallToAction = new TextView(ctx);
                    tvCallToAction.setTag(7);

                    log("getCreativeType "+mNativeAd.getCreativeType());
                    log("getTitle "+mNativeAd.getTitle());
                    log("getDescription "+mNativeAd.getDescription());
                    log("getCallToAction "+mNativeAd.getCallToAction());
                    log("getAdvertiser "+mNativeAd.getAdvertiser());
                    log("getWarning "+mNativeAd.getWarning());
                    log("hasIcon "+mNativeAd.hasIcon());
                    log("getMediaContentAspectRatio "+mNativeAd.getMediaContentAspectRatio());

                    // The description falls back to the title and the call-to-action text falls
                    // back to "install"; the media width of 100 dp is converted to pixels for this
                    // screen.
                    new NativeRenderView.Builder()
                            .setRenderType(1)
                            .setNativeAdLayout(nativeAdView)
                            .setMediaView(mediaView)
                            .setTitle(mNativeAd.getTitle())
                            .setTitleView(tvTitle)
                            .setDesc(!TextUtils.isEmpty(mNativeAd.getDescription()) ? mNativeAd.getDescription() : mNativeAd.getTitle())
                            .setDescView(tvDesc)
                            .setCtaText(!TextUtils.isEmpty(mNativeAd.getCallToAction()) ? mNativeAd.getCallToAction() : "install")
                            .setActionView(tvCallToAction)
                            .setMediaLayoutType(2)
                            .setFixType(1)
                            .setMediaW(ScreenUtil.dip2px(ctx, 100.0F))
                            .build(ctx)
                            .render(new NativeRenderView.RenderListener() {
                                @Override
                                public void onRenderFail(String msg) {
                                    log("render fail");
                                    // A render failure counts as a failed load, with code -999.
                                    notifyRequestAdFail(-999,msg);
                                }

                                @Override
                                public void onRenderSuccess(NativeRenderView nativeAdRenderer) {
                                    // Keeping the rendered view lets showBannerView attach it
                                    // later without rendering again.
                                    mNativeBannerView = nativeAdRenderer;
                                    List<View> clickableViews = new ArrayList<>();
                                    clickableViews.add(tvTitle);
                                    clickableViews.add(tvDesc);
                                    clickableViews.add(tvCallToAction);
                                    // Title, description and call-to-action views are registered
                                    // as clickable areas of the ad container.
                                    mNativeAd.registerViewForInteraction(nativeAdView, mediaView, null, null,clickableViews);

                                    //静音
                                    VideoController videoController = mNativeAd.getVideoController();
                                    if (videoController != null) {
                                        videoController.mute(true);
                                    }

                                    // In bidding mode success carries the ecpm computed in
                                    // onAdLoaded.
                                    if (isBidding) {
                                        notifyRequestAdSuccess(ecpm);
                                    } else {
                                        notifyRequestAdSuccess();
                                    }
                                }
                            });
                }
            });
        }
    }


    //AdLoadListener<NativeAd>
    public AdLoadListener<NativeAd> listener = new AdLoadListener<NativeAd>() {
        @Override
        public void onError(@NonNull final AdError adError) {
            log("onError : "+adError.getMessage());
            notifyRequestAdFail(adError.getCode(), adError.getMessage());
        }

        @Override
        public void onAdLoaded(@NonNull NativeAd nativeAd) {
            // A null ad is reported as a failed load with code -999.
            if (nativeAd == null) {
                notifyRequestAdFail(-999,"nativeAd null");
                return;
            }
            log("onAdLoaded");
            mNativeAd = nativeAd;
            String creativeId = mNativeAd.getCreativeId();
            log("creativeId:"+creativeId);
            setCreativeId(creativeId);
            if (isBidding()) {
                // A bidding load needs a positive price, which is divided by 1000, e.g. 1500
                // becomes 1.5; a missing or zero price fails the load.
                if (mNativeAd.getBid() != null && mNativeAd.getBid().getPrice() > 0.0) {
                    double ecpm = mNativeAd.getBid().getPrice()/1000.0;
                    renderBannerView(true, ecpm);
                } else {
                    notifyRequestAdFail(-999,"bidding price null");
                }
            } else {
                // Outside bidding mode the ad is rendered without a price.
                renderBannerView(false, 0);
            }
        }
    };

    /**
     * 展示广告
     */
    private void showBannerView() {
        log(" showBannerView ");
        if (null != ctx && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mNativeBannerView != null) {
                        // An Android View can have only one parent, so the banner is detached from
                        // any earlier parent before it is added again.
                        ViewGroup parentViewGroup = (ViewGroup) mNativeBannerView.getParent();
                        if (parentViewGroup != null) {
                            parentViewGroup.removeView(mNativeBannerView);
                        }
                        // The banner fills the container width, wraps its height, and is centered.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        addAdView(mNativeBannerView, layoutParams);
                    }
                }
            });

        }
    }

}
