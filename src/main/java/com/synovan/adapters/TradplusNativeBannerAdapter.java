/*
 * Serves TradPlus native ads as a banner. startRequestAd checks the appkey and placement id and
 * initializes the SDK on first use. It then creates a TPNative, resets the stored eCPM and starts
 * the load. The listener converts the reported eCPM, keeps it for getSDKPrice, and reports
 * success, with that price when bidding. startShowAd moves to the UI thread, where
 * renderBannerView builds a NativeBannerView from the loaded ad's content. Once that renders, the
 * TPCustomNativeAd shows itself in a new layout, which is added to the container.
 * onFinishClearCache destroys the TPNative and detaches that layout.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tradplus.ads.base.adapter.nativead.TPNativeAdView;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.base.bean.TPBaseAd;
import com.tradplus.ads.mgr.nativead.TPCustomNativeAd;
import com.tradplus.ads.open.nativead.NativeAdListener;
import com.tradplus.ads.open.nativead.TPNative;
import com.tradplus.ads.open.nativead.TPNativeAdRender;

import adcore.BaseBannerAdapter;
import adcore.TradPlusSdkManager;
import adconfig.AdCallback;
import adconfig.AdPlatConfig;
import adtrack.AdPlatParams;
import app.channel.PriceUtil;
import logging.LogUtil;
import nativegame.NativeBannerView;

public class TradplusNativeBannerAdapter extends BaseBannerAdapter {
    public final static int ADPLAT_ID = 885;
    public final static int ADPLAT_C2S_ID = 891;
    private static final String TRADPLUS_ADX = "Adx";
    /**
     * The eCPM of the last load, already divided by 1000. It is reset right before each load, so a
     * failed load leaves zero.
     */
    private double ecpm = 0.00;
    private TPNative tpNative;
    /**
     * The layout the ad is shown in. It is created on each successful render and detached by
     * onFinishClearCache.
     */
    private RelativeLayout bannerLayout;

    public TradplusNativeBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdCallback adCallback, AdPlatParams adPlatParams) {
        super(viewGroup, context, adPlatConfig, adCallback, adPlatParams);
    }

    private void log(String msg) {
        String tag = "";
        if (isBidding()) {
            tag = adPlatConfig.platId + "------Tradplus C2S NativeBanner " ;
        } else {
            tag = adPlatConfig.platId + "------Tradplus NativeBanner " ;
        }
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public double getSDKPrice() {
        double price = 0.00;
        // Values of zero or below are reported as 0.00; otherwise the stored, already divided eCPM
        // is returned.
        if (ecpm > 0) {
            price = ecpm;
        }
        return price;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (tpNative != null) {
            tpNative.onDestroy();
        }
        // Clears the ad content and then removes the layout from the parent it was added to, if
        // any.
        if (null != bannerLayout) {
            bannerLayout.removeAllViews();
            if (bannerLayout.getParent() != null) {
                ((ViewGroup) bannerLayout.getParent()).removeView(bannerLayout);
            }
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // The config is read as appkey,pid, and the appkey also drives SDK initialization.
        String ids[] = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return false;
        }
        String appkey = ids[0];
        String pid = ids[1];
        log("appkey : " + appkey);
        log("pid : " + pid);
        if (TextUtils.isEmpty(appkey)) {
            return false;
        }
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // On the first call the SDK is only initialized and false is returned, so loading happens
        // on a later attempt.
        if (!TradPlusSdkManager.getInstance().isInit()) {
            TradPlusSdkManager.getInstance().initSDK(ctx, appkey, null);
            return false;
        }

        log("start load");
        ecpm = 0.00;
        tpNative = new TPNative((Activity)ctx, pid);
        tpNative.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(TPAdInfo tpAdInfo, TPBaseAd tpBaseAd) {
                // A loaded callback without ad info fails the request with an empty message.
                if (tpAdInfo == null) {
                    notifyRequestAdFail(-999, "");
                    return;
                }
                log(" onAdLoaded adSourceName " + tpAdInfo.adSourceName + " adSourceId " + tpAdInfo.adSourceId
                        + " ecpm " + tpAdInfo.ecpm + " isBiddingNetwork " + tpAdInfo.isBiddingNetwork);

                // The SDK eCPM passes through PriceUtil.toPrice and is divided by 1000, so a
                // converted 1500 becomes 1.5.
                double price = PriceUtil.toPrice(tpAdInfo.ecpm, 0.0);
                ecpm = price / 1000;

                // Bidding requires a positive price, or the request fails. Outside bidding,
                // success is reported without a price even when the price is zero.
                if (isBidding()) {
                    if (ecpm > 0) {
                        notifyRequestAdSuccess(ecpm);
                    } else {
                        notifyRequestAdFail(-999, "");
                    }
                } else {
                    notifyRequestAdSuccess();
                }
            }

            @Override
            public void onAdLoadFailed(TPAdError tpAdError) {
                log(" onAdLoadFailed 请求失败 code:" + tpAdError.getErrorCode() + " msg " + tpAdError.getErrorMsg());
                // The SDK's error code and message are passed through unchanged.
                notifyRequestAdFail(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
            }

            @Override
            public void onAdImpression(TPAdInfo tpAdInfo) {
                log(" onAdImpression ");
                notifyShowAd();
            }

            @Override
            public void onAdClicked(TPAdInfo tpAdInfo) {
                log(" onAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onAdVideoStart(TPAdInfo tpAdInfo) {
                log(" onAdVideoStart ");
            }

            @Override
            public void onAdVideoEnd(TPAdInfo tpAdInfo) {
                log(" onAdVideoEnd ");
            }

            @Override
            public void onAdShowFailed(TPAdError tpAdError, TPAdInfo tpAdInfo) {
                log(" onAdShowFailed " + tpAdError.getErrorMsg());
                // A show failure goes to notifyShowAdError, not to the request failure path.
                notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
            }

            @Override
            public void onAdClosed(TPAdInfo tpAdInfo) {
                log(" onAdClosed ");
            }

        });
        tpNative.loadAd();
        return true;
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
                // renderBannerView creates and attaches views, which is why it runs on the UI
                // thread.
                renderBannerView();
            }
        });
    }

    private void renderBannerView() {
        log(" renderBannerView");
        // Each missing piece here ends rendering without a show error; only a render failure
        // reports one.
        if (null == tpNative) {
            return;
        }
        TPCustomNativeAd tpCustomNativeAd = tpNative.getNativeAd();
        log("tpNative getNativeAd " + tpCustomNativeAd);
        if (null == tpCustomNativeAd) {
            return;
        }

        TPBaseAd tpBaseAd = tpCustomNativeAd.getNativeAd();
        log("tpCustomNativeAd getNativeAd " + tpBaseAd);
        if (null == tpBaseAd) {
            return;
        }
        log("tpBaseAd getNativeAdType " + tpBaseAd.getNativeAdType());

        TPNativeAdView tpNativeAdView = tpCustomNativeAd.getNativeAdView();
        log("tpCustomNativeAd getNativeAdView " + tpNativeAdView);
        if (null == tpNativeAdView) {
            return;
        }
        // These calls only log the ad content for debugging and do not affect rendering.
        log("getTitle " + tpNativeAdView.getTitle());
        log("getSubTitle " + tpNativeAdView.getSubTitle());
        log("getCallToAction " + tpNativeAdView.getCallToAction());
        log("getMediaView " + tpNativeAdView.getMediaView());
        log("getMainImage " + tpNativeAdView.getMainImage());
        log("getMainImageUrl " + tpNativeAdView.getMainImageUrl());
        log("getAdChoiceUrl " + tpNativeAdView.getAdChoiceUrl());
        log("getAdChoiceImage " + tpNativeAdView.getAdChoiceImage());
        log("getAdChoiceView " + tpNativeAdView.getAdChoiceView());
        log("getAspectRatio " + tpNativeAdView.getAspectRatio());

        // The banner is built from the SDK's own media view plus the title, subtitle and
        // call-to-action text, with the fixed layout settings passed to the builder as given.
        RelativeLayout rlayout = new RelativeLayout(ctx);
        NativeBannerView.Builder builder = new NativeBannerView.Builder();
        NativeBannerView nativeBannerView = builder
                .setRenderType(1)
                .setNativeAdLayout(rlayout)
                .setMediaView(tpNativeAdView.getMediaView())
                .setTitle(tpNativeAdView.getTitle())
                .setDesc(tpNativeAdView.getSubTitle())
                .setCtaText(tpNativeAdView.getCallToAction())
                .setMediaLayoutType(3)
                .setFixType(1)
                .setRatio(1.9138756f)
                .build(ctx);

        //开始渲染
        nativeBannerView.render(new NativeBannerView.RenderListener() {
            @Override
            public void onRenderSuccess(NativeBannerView bannerView) {
                log("onRenderSuccess");

                // showAd gets its content from createAdLayoutView, which returns the rendered
                // banner. It registers the banner's title, description and button views and marks
                // the media view as clickable.
                bannerLayout = new RelativeLayout(ctx);
                tpCustomNativeAd.showAd(bannerLayout, new TPNativeAdRender() {
                    @Override
                    public ViewGroup createAdLayoutView() {
                        log("createAdLayoutView");
                        getClickViews().add(tpNativeAdView.getMediaView());
                        setTitleView(bannerView.getTitleView(), true);
                        setSubTitleView(bannerView.getDescView(), true);
                        setCallToActionView(bannerView.getCallToActionView(), true);

                        return bannerView;
                    }
                }, "");

                log("addAdView");
                // The new layout is added to the container right after showAd is called;
                // onFinishClearCache detaches it later.
                addAdView(bannerLayout);
            }

            @Override
            public void onRenderFail(String msg) {
                // 渲染失败的回调
                log("onRenderFail: " + msg);
                // The ad has already loaded by this point, so a render failure is reported as a
                // show error.
                notifyShowAdError(-999, msg);
            }
        });
    }
}
