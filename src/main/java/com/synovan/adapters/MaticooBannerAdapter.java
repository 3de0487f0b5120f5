/*
 * Loads a Maticoo banner and places it in the adapter's root view. startRequestAd needs an app key
 * and a placement id in the comma-separated config. If the shared AdSdkInitializer is not ready,
 * it starts init and fails the request, so a later request does the load. The listener keeps the
 * ready view and reports success. startShowAd then attaches that view on the UI thread, and
 * onFinishClearCache detaches and destroys it.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.maticoo.sdk.ad.banner.BannerAd;
import com.maticoo.sdk.ad.banner.BannerAdListener;
import com.maticoo.sdk.ad.banner.BannerAdOptions;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;

import adcore.AdSdkInitializer;
import adcore.BaseBannerAdapter;
import adconfig.AdCallback;
import adconfig.AdPlatConfig;
import adtrack.AdPlatParams;
import stats.StatsReporter;
import logging.LogUtil;

public class MaticooBannerAdapter extends BaseBannerAdapter {
    public static final int ADPLAT_ID = 258;

    private static final String TAG = "------ZMaticoo Banner ";
    private BannerAd mBannerAd;
    /**
     * Null until onBannerAdReady delivers a view; startShowAd shows nothing while it is null.
     */
    private View bannerView;
    /**
     * Never reset, so at most one show error is reported over the life of this adapter instance.
     */
    private boolean isReportShowError = false;

    public MaticooBannerAdapter(ViewGroup bannerRootView, Context context,
                                AdPlatConfig adPlatConfig,
                                AdCallback adCallback,
                                AdPlatParams adPlatParams) {
        super(bannerRootView, context, adPlatConfig, adCallback, adPlatParams);
    }

    private void loadBanner(String placementId) {
        // Auto-refresh is off, so each banner shown comes from an explicit startRequestAd.
        BannerAdOptions bannerAdOptions = new BannerAdOptions.Builder(placementId)
                .setAutoRefresh(false)
                .build();
        mBannerAd = new BannerAd(ctx, bannerAdOptions);
        mBannerAd.setAdListener(mBannerAdListener);
        mBannerAd.loadAd();
    }

    private void showBannerView(View bannerAdView) {
        try {
            // A view can have only one parent, so it is detached first; adding it while it is
            // still attached elsewhere would throw.
            if (bannerAdView.getParent() != null) {
                ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
            }
            // Full width and content height, centred in the root.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addAdView(bannerAdView, layoutParams);
        } catch (Exception e) {
            log("showBannerView Exception " + e.getMessage());
            StatsReporter.reportError(new Throwable("show zmaticoo banner error " + e.toString()));
        }
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache ");
        // Clears only when the ad, the root and the view all exist; after a failed load bannerView
        // is null and this block is skipped.
        if (mBannerAd != null && rootView != null && bannerView != null) {
            rootView.removeView(bannerView);
            mBannerAd.destroy();
            mBannerAd = null;
            bannerView = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        // ctx is cast to Activity, so the request is refused when it is finishing.
        if (ctx == null || ((Activity) ctx).isFinishing()) return false;
        log("startRequestAd ");
        String[] idVals = adPlatConfig.adIdVals.split(",");
        // Example: "k,p" gives appKey "k" and placementId "p"; a config with no comma fails here.
        if (idVals.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        String appKey = idVals[0];
        String placementId = idVals[1];
        // The first request while uninitialised only triggers init with the app key and returns
        // false; a later request performs loadBanner.
        if (!AdSdkInitializer.getInstance().isInit()) {
            AdSdkInitializer.getInstance().initSDK(ctx, appKey, null);
            return false;
        }
        loadBanner(placementId);
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread because view changes must happen there; nothing
                    // happens if no banner was received.
                    if (bannerView != null) {
                        showBannerView(bannerView);
                    }
                }
            });
        }
    }

    private BannerAdListener mBannerAdListener = new BannerAdListener() {
        @Override
        public void onBannerAdClicked(MaticooIds maticooIds) {
            log("onBannerAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onBannerAdClosed(MaticooIds maticooIds) {
            log("onBannerAdClosed: ");
        }

        @Override
        public void onBannerAdFailed(MaticooIds maticooIds, ComponentError componentError) {
            // This text is only logged. A null error is still reported as a failure, with code -999
            // and an empty message.
            String error = "";
            if (componentError != null) {
                error = "errcode: " + componentError.getErrorCode() + " errMsg: " + componentError.getMessage();
            }
            log("onBannerAdFailed " + error);
            if (componentError == null) {
                notifyRequestAdFail(-999, "");
                return;
            }
            notifyRequestAdFail(componentError.getErrorCode(), componentError.getMessage());
        }

        @Override
        public void onBannerAdReady(MaticooIds maticooIds, View view) {
            // A ready callback without a view is reported as a request failure with code -999.
            if (view != null) {
                log("onBannerAdReady ");
                bannerView = view;
                notifyRequestAdSuccess();
            } else {
                log("onBannerAdFailed ");
                notifyRequestAdFail(-999, "view is null");
            }
        }

        @Override
        public void onBannerAdShow(MaticooIds maticooIds) {
            log("onBannerAdShow ");
            notifyShowAd();
        }

        @Override
        public void onBannerAdShowFailed(MaticooIds maticooIds, ComponentError componentError) {
            log("onBannerAdShowFailed: " + componentError.getErrorCode() + ", message: " + componentError.getMessage());
            // Later show failures are still logged but not reported again.
            if (!isReportShowError) {
                isReportShowError = true;
                notifyShowAdError(componentError.getErrorCode(), componentError.getMessage());
            }
        }
    };
}
