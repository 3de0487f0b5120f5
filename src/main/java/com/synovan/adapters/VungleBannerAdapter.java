/*
 * Loads and shows a Vungle banner. startRequestAd reads appId,placementId from the config; if the
 * SDK is not ready it starts initialisation and fails this request. Otherwise it creates a
 * BANNER-size VungleBannerView wired to bannerAdListener and loads it. The listener maps load,
 * impression and click events to base-class notifications, startShowAd adds the loaded view on the
 * UI thread, and onFinishClearCache detaches and finishes the view.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.vungle.ads.BannerAdListener;
import com.vungle.ads.BaseAd;
import com.vungle.ads.VungleAdSize;
import com.vungle.ads.VungleBannerView;
import com.vungle.ads.VungleError;

import adcore.BaseBannerAdapter;
import adcore.SdkManager;
import adconfig.AdPlatConfig;
import adconfig.AdCallback;
import adtrack.AdPlatParams;
import logging.LogUtil;

public class VungleBannerAdapter extends BaseBannerAdapter {
    // 平台ID
    public final static int ADPLAT_ID = 111;

    /**
     * Second comma-separated field of adIdVals, kept from the last request.
     */
    private String placementId = null;// placement_id

    private VungleBannerView adViewAd;

    public VungleBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdCallback adCallback, AdPlatParams adPlatParams) {
        super(viewGroup, context, adPlatConfig, adCallback, adPlatParams);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId+"------Vungle Banner ";
        LogUtil.LogDByDebug(tag+msg);
    }

    /**
     * Removes the banner from rootView when one is present, ends it, and unhooks the listener so a
     * cleared adapter gets no further events. Later shows do nothing until a new request creates a
     * view.
     */
    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        log(" rootView:"+rootView);
        if(adViewAd != null) {
            if(rootView!=null) {
                rootView.removeView(adViewAd);
            }
            adViewAd.finishAd();
            adViewAd.setAdListener(null);
            adViewAd = null;
        }

    }

    /**
     * Returns false before loading when the activity is missing or finishing, there are fewer than
     * two fields, or either id is empty. For example, "app1,pl1" gives appId app1 and placementId
     * pl1.
     */
    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            return false;
        }
        String appId = ids[0];
        placementId = ids[1];

        log("广告开始 appId："+appId+" placementId:"+placementId);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
            log("ID 填写异常");

            return false;
        }
        // Initialisation is only started here, so a request made before the SDK is ready fails and
        // must be retried once isInit turns true.
        if (!SdkManager.getInstance().isInit()) {
            SdkManager.getInstance().initSDK(ctx, ids[0],null);
            log(" vungle not init");
            return false;
        }

        // Returns true once loading starts; the result arrives through onAdLoaded or
        // onAdFailedToLoad.
        adViewAd = new VungleBannerView(ctx, placementId, VungleAdSize.BANNER);
        adViewAd.setAdListener(bannerAdListener);
        adViewAd.load(null);
        return true;
    }

    /**
     * The view is added on the UI thread; nothing happens if the banner has been cleared.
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
                if(adViewAd != null) {
                    addAdView(adViewAd);
                }
            }
        });
    }



    /**
     * Only clicks, load results, impressions and play failures reach the base class. Start, end
     * and leave-application events are just logged.
     */
    public BannerAdListener bannerAdListener = new BannerAdListener() {
        @Override
        public void onAdClicked(@NonNull BaseAd baseAd) {
            log("onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdEnd(@NonNull BaseAd baseAd) {
            log("onAdEnd ");
        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            log("onAdFailedToLoad "+vungleError.getErrorMessage());
            notifyRequestAdFail(vungleError.getCode(),vungleError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError vungleError) {
            notifyShowAdError(vungleError.getCode(),vungleError.getErrorMessage());
        }


        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            notifyShowAd();
        }

        @Override
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {
            log("onAdLeftApplication ");
        }

        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {
            log("onAdLoaded ");
            // A null ad gives an empty creative id.
            String creativeId = baseAd != null?baseAd.getCreativeId():"";
            setCreativeId(creativeId);
            notifyRequestAdSuccess();
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {
            log("onAdStart ");
        }
    };
}
