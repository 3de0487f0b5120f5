/*
 * Loads one AppLovin MAX native ad and shows it as a banner. startRequestAd reads the ad unit id
 * and makes sure the AppLovin SDK is initialized; if it isn't, the SDK is started and that attempt
 * fails. Otherwise it builds a MaxNativeAdLoader, may push a floor price, and loads. On load, the
 * revenue is kept as ecpm, report fields are tagged, and renderBannerView lays the ad out through
 * NativeAdRenderer before binding it into a MaxNativeAdView. startShowAd adds that view, and
 * onFinishClearCache removes it and destroys the loader. The loader, loaded ad, view and ecpm
 * fields tie these steps together.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdReviewListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.jh.bean.MaxPriceBean;

import java.util.HashMap;

import adcore.BaseBannerAdapter;
import adcore.MaxPriceHelper;
import adconfig.AdCallback;
import adconfig.BannerConfig;
import adtrack.AdPlatParams;
import logging.MaxNetworkUtil;
import logging.MaxPriceManager;
import nativegame.NativeAdRenderer;
import app.channel.PriceUtil;

public class MaxNativeBannerAdapter extends BaseBannerAdapter {
    public final static int ADPLAT_C2S_ID = 145;
    private MaxNativeAdLoader nativeAdLoader;
    private MaxNativeAdView maxNativeAdView;
    private MaxAd loadedNativeAd;
    private String mPid;
    /**
     * Revenue of the last loaded ad. It is reset to 0 at each request start, and getSDKPrice
     * reports it with negative values clamped to 0.
     */
    private double ecpm = 0;

    /**
     * Extra report fields for the current request. The map is cleared at the start of each
     * startRequestAd, and the same instance is returned by getExtraReportParameter.
     */
    private volatile HashMap<String,Object> extraReportParameter=new HashMap<>();

    public MaxNativeBannerAdapter(ViewGroup viewGroup, Context context, BannerConfig cfg, AdCallback adCallback, AdPlatParams platParams) {
        super(viewGroup, context, cfg, adCallback,platParams);
    }

    /**
     * The body is empty, so the log calls in this class produce no output.
     */
    private void log(String message) {}

    /**
     * The binder maps each MAX asset slot (media, title, body, icon, options, call to action) to a
     * view id supplied by the rendered layout, so MAX fills the renderer's own views.
     */
    private MaxNativeAdView createNativeAdView(NativeAdRenderer nativeAdRenderer) {
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(nativeAdRenderer)
                .setMediaContentViewGroupId(nativeAdRenderer.getMediaViewResId())
                .setTitleTextViewId(nativeAdRenderer.getTitleResId())
                .setBodyTextViewId(nativeAdRenderer.getDescResId())
                .setIconImageViewId(nativeAdRenderer.getIconViewResId())
                .setOptionsContentViewGroupId(nativeAdRenderer.getAdchoiceViewResId())
                .setCallToActionButtonId(nativeAdRenderer.getActionResId())
                .build();
        return new MaxNativeAdView(binder, ctx);
    }

    /**
     * Reads loadedNativeAd, so it must run after that field is set. The outcome of the request is
     * reported from the render callback, not from this method; binding happens only after the
     * layout renders successfully.
     */
    private void renderBannerView(double price, MaxAd baseAd) {
        MaxNativeAd nativeAd = loadedNativeAd.getNativeAd();
        FrameLayout frameLayout = new FrameLayout(ctx);
        NativeAdRenderer nativeAdRenderer = new NativeAdRenderer.Builder()
                .setRenderType(2)
                .setNativeAdLayout(frameLayout)
                .setMediaLayoutType(3)
                .setFixType(2)
                .setRatio(nativeAd.getMediaContentAspectRatio())
                .build(ctx);
        nativeAdRenderer.render(new NativeAdRenderer.RenderCallback() {
            @Override
            public void onRenderFail(String message) {
                log("onRenderFail ");
                notifyRequestAdFail(-999, message);
            }

            @Override
            public void onRenderSuccess(NativeAdRenderer nativeAdRenderer) {
                log("onRenderSuccess ");
                MaxNativeAdView nativeAdView = createNativeAdView(nativeAdRenderer);
                maxNativeAdView = nativeAdView;
                // The loader, the ad or the root view may have been cleared by onFinishClearCache
                // while rendering was pending; in that case the request is reported as failed
                // instead of binding.
                if (nativeAdLoader != null && loadedNativeAd != null && rootView != null) {
                    /**
                     * load ad success
                     */
                    nativeAdLoader.render(nativeAdView, loadedNativeAd);
                    // Success carries the revenue captured at load time, the same value
                    // getSDKPrice returns.
                    notifyRequestAdSuccess(price);

                    /** set price successPlat */
                    MaxPriceBean maxPriceBean = MaxPriceManager.getInstance().getMaxPriceBean(baseAd, adzConfig, isBidding(), getMaxPricePlatId(null), getMaxPriceAdzPlat(null), baseAd.getRevenue());
                    setMaxPriceSuccessPlat(maxPriceBean.getMaxPriceSuccessPlat());
                    setSecondPriceMax(maxPriceBean.getSecondBidPrice(), maxPriceBean.getSecondBidPriceBackUp(), maxPriceBean.getPriceAdzPlat());
                    /** maxPriceReport 上报给后台 */
                    reportMaxBidPriceRequestSuccess(maxPriceBean.getMaxPriceSuccessPlat(), baseAd.getNetworkPlacement(), mPid);

                } else {
                    notifyRequestAdFail(-999, "");
                }
            }
        });

    }

    /**
     * 填充上报的参数
     */
    private void setBidPlatformId(String networkName) {
        // Only an AppLovin exchange win is tagged. platformId becomes getMaxExchangePlatId's
        // value, isSubPlat is set to 3, and the configured platform id is kept as pPlatId. For any
        // other network the map stays empty after the clear in startRequestAd.
        if (MaxNetworkUtil.isMaxApplovinExchange(networkName)) {
            extraReportParameter.put("platformId", getMaxExchangePlatId());
            extraReportParameter.put("isSubPlat", 3);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    public void backFloorPriceToMax(MaxNativeAdLoader maxNativeAdLoader) {
        // The floor is pushed to MAX only when the custom param SetMaxIdPrice equals "1". A
        // missing value defaults to "0" and leaves the floor off.
        boolean setMaxIdState = TextUtils.equals(PriceUtil.valueOrDefault(adzConfig.customParams.get("SetMaxIdPrice"), "0"), "1");
        if (setMaxIdState) {
            MaxPriceHelper.setNativeBackFloorPriceToMax(maxNativeAdLoader, getBidOrWfFloorPrice());
        }
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return this.extraReportParameter;
    }

    @Override
    public Integer getMaxExchangePlatId() {
        return 146;
    }

    @Override
    public double getSDKPrice() {
        return ecpm > 0 ? ecpm : 0;
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        // The native view is removed when one was built. The loader is destroyed whenever one
        // exists, after the loaded ad if there is one.
        if (null != maxNativeAdView) {
            if (rootView != null) {
                rootView.removeView(maxNativeAdView);
                maxNativeAdView = null;
            }
        }
        if (nativeAdLoader != null) {
            if (loadedNativeAd != null) {
                nativeAdLoader.destroy(loadedNativeAd);
                loadedNativeAd = null;
            }
            nativeAdLoader.destroy();
            nativeAdLoader = null;
        }


    }

    @Override
    public boolean startRequestAd() {
        // Clearing first keeps exchange fields from a previous ad out of this request's report.
        extraReportParameter.clear();
        // Only the first comma-separated entry is used as the MAX ad unit. An empty adIdVals
        // yields one empty entry, which the isEmpty check below rejects.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 1) {
            return false;
        }
        mPid = ids[0];
        log("广告开始 pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        // The context is cast to Activity, so the adapter relies on being built with an Activity.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // When InitAtRequest is false, the request is refused outright. Otherwise an uninitialized
        // SDK is started here and this attempt still returns false, so only a later request can
        // load.
        if (!ApplovinSdkHelper.getInstance().InitAtRequest()) {
            return false;
        }
        if (!ApplovinSdkHelper.getInstance().isInit()) {
            ApplovinSdkHelper.getInstance().setMediationProvider("max");
            ApplovinSdkHelper.getInstance().initSDK(ctx, "", null);
            return false;
        }
        // Reset so a failed request doesn't leave getSDKPrice returning the previous ad's revenue.
        ecpm = 0;
        nativeAdLoader = new MaxNativeAdLoader(mPid);
        // The creative id from MAX's review callback is stored through setCreativeId.
        nativeAdLoader.setAdReviewListener(new MaxAdReviewListener() {
            @Override
            public void onCreativeIdGenerated(@NonNull String creativeId, @NonNull MaxAd ad) {
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
        });
        nativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdLoaded(@Nullable MaxNativeAdView maxNativeAdView, MaxAd baseAd) {
                log("onNativeAdLoaded MaxNativeAdView " + maxNativeAdView + " MaxAd " + baseAd);
                if (null == baseAd) {
                    notifyRequestAdFail(-999, "");
                } else {
                    String precision = baseAd.getRevenuePrecision();
                    // Revenue is stored before rendering, so getSDKPrice already reflects it while
                    // the render is in progress.
                    ecpm = baseAd.getRevenue();
                    String networkName = baseAd.getNetworkName();
                    log("Max auction success price " + ecpm + " network " + networkName + " getRevenuePrecision " + precision);
                    // Kept in a field because renderBannerView and startShowAd read it and
                    // onFinishClearCache destroys it.
                    loadedNativeAd = baseAd;
                    setBidPlatformId(networkName);
                    renderBannerView(ecpm, baseAd);
                }
            }

            @Override
            public void onNativeAdLoadFailed(String adUnitIdentifier, MaxError error) {
                log(" onNativeAdLoadFailed error" + error.getMessage());
                notifyRequestAdFail(error.getCode(), error.getMessage());
            }

            @Override
            public void onNativeAdClicked(MaxAd baseAd) {
                log(" onNativeAdClicked ");
                notifyClickAd();
            }

            @Override
            public void onNativeAdExpired(MaxAd baseAd) {
                log(" onNativeAdExpired ");
            }
        });
        if (nativeAdLoader != null) {
            // The floor is applied before loadAd so that it covers this auction.
            backFloorPriceToMax(nativeAdLoader);
            nativeAdLoader.loadAd();
        }
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // Showing needs both a loaded ad and a view built by a successful render. Otherwise
        // nothing is added and no show is notified.
        if (null != loadedNativeAd && null != maxNativeAdView) {
            notifyShowAd();
            addAdView(maxNativeAdView);
        }
    }


}
