/*
 * Shows a Vungle native ad as a banner. startRequestAd parses the app and placement ids, starts
 * SDK initialization if needed, and otherwise loads a NativeAd whose callbacks go to
 * mNativeAdListener. A loaded ad with a title is reported as success. startShowAd then renders it
 * on the UI thread into a new FrameLayout through NativeAdView, registers that layout for clicks
 * and adds the rendered view. onFinishClearCache removes the layout and unregisters the ad.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.vungle.ads.BaseAd;
import com.vungle.ads.NativeAd;
import com.vungle.ads.NativeAdListener;
import com.vungle.ads.VungleError;
import com.vungle.ads.internal.ui.view.MediaView;

import java.util.ArrayList;
import java.util.List;

import adcore.BaseBannerAdapter;
import adcore.VungleSdkManager;
import adconfig.AdPlatConfig;
import adconfig.AdCallback;
import adtrack.AdPlatParams;
import logging.LogUtil;
import app.channel.ScreenUtil;
import nativegame.NativeAdView;

public class VungleNativeBannerAdapter extends BaseBannerAdapter {

    public static final int ADPLAT_ID = 196;
    private static final String TAG = "------Vungle Native Banner ";
    /**
     * Created anew on each render; onFinishClearCache removes it from rootView.
     */
    private FrameLayout mBannerLayout;
    private NativeAd mNativeAd;
    private String placementId;

    public VungleNativeBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdCallback adCallback, AdPlatParams adPlatParams) {
        super(viewGroup, context, adPlatConfig, adCallback, adPlatParams);
    }

    @Override
    public boolean startRequestAd() {
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            // Index 0 is the app id and index 1 the placement id; for "x,y" appId is "x" and
            // placementId is "y".
            String[] adIds = adPlatConfig.adIdVals.split(",");
            if (adIds.length < 2) {
                return false;
            }

            String appId = adIds[0];
            placementId = adIds[1];
            log("广告开始 appId：" + appId + " placementId:" + placementId);
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(placementId)) {
                log("ID 填写异常");
                return false;
            }

            // The first request only starts initialization and fails; loading is possible on a
            // later request once isInit is true.
            if (!VungleSdkManager.getInstance().isInit()) {
                VungleSdkManager.getInstance().initSDK(ctx, adIds[0], null);
                log(" vungle not init");
                return false;
            }

            // The load starts on the calling thread, and its result arrives in mNativeAdListener.
            loadAd();

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This uses the same title check as onAdLoaded, so an ad with no title is
                    // never rendered.
                    if (mNativeAd != null && !TextUtils.isEmpty(mNativeAd.getAdTitle())) {
                        renderBannerView();
                    }
                }
            });
        }

    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        mNativeAdListener = null;

        // Removal is skipped when there is no root view; the layout may also still be null if
        // nothing was rendered.
        if (rootView != null) rootView.removeView(mBannerLayout);

        if (mNativeAd != null) {
            mNativeAd.unregisterView();
            mNativeAd = null;
        }
    }

    private void loadAd() {

        mNativeAd = new NativeAd(ctx, placementId);
        // The listener is attached before load so that load callbacks reach this adapter.
        mNativeAd.setAdListener(mNativeAdListener);
        mNativeAd.load(null);
    }

    private void renderBannerView() {

        // The same MediaView goes to the builder and to registerViewForInteraction, so the SDK
        // fills the view that is actually rendered.
        MediaView mediaView = new MediaView(ctx);
        mBannerLayout = new FrameLayout(ctx);

        // The title, body and call-to-action text come from the loaded ad; the media area is 100
        // by 56 dp, converted to pixels for this device.
        NativeAdView.Builder builder = new NativeAdView.Builder()
                .setRenderType(1)
                .setNativeAdLayout(mBannerLayout)
                .setMediaView(mediaView)
                .setTitle(mNativeAd.getAdTitle())
                .setDesc(mNativeAd.getAdBodyText())
                .setCtaText(mNativeAd.getAdCallToActionText())
                .setMediaLayoutType(1)
                .setMediaH(ScreenUtil.dpToPx(ctx,56))
                .setMediaW(ScreenUtil.dpToPx(ctx, 100))
                ;

        builder.build(ctx).render(new NativeAdView.RenderListener() {
            @Override
            public void onRenderSuccess(NativeAdView nativeAdView) {
                log("onRenderSuccess ");
                // Only the banner layout is passed as a clickable view, so a click anywhere in the
                // banner counts.
                List<View> viewList = new ArrayList<>();
                viewList.add(mBannerLayout);
                mNativeAd.registerViewForInteraction(mBannerLayout, mediaView, null, viewList);
                // The ad is registered before the view is handed to addAdView.
                addAdView(nativeAdView);
            }

            @Override
            public void onRenderFail(String error) {
                log("onRenderFail ");
                // A render failure is reported as a request failure with code -999, not as a show
                // error.
                notifyRequestAdFail(-999, error);
            }
        });
    }

    public NativeAdListener mNativeAdListener = new NativeAdListener() {
        @Override
        public void onAdLoaded(@NonNull BaseAd baseAd) {

            log("onAdLoaded ");
            // A null ad gives an empty creative id.
            String creativeId = baseAd != null ? baseAd.getCreativeId() : "";
            setCreativeId(creativeId);

            // An ad without a title is reported neither as success nor as failure here.
            if (mNativeAd != null && !TextUtils.isEmpty(mNativeAd.getAdTitle())) {
                notifyRequestAdSuccess();
            }
        }

        @Override
        public void onAdStart(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdImpression(@NonNull BaseAd baseAd) {
            log("onAdImpression ");
            // The impression callback, not a successful render, is what reports the ad as shown.
            notifyShowAd();
        }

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
        public void onAdLeftApplication(@NonNull BaseAd baseAd) {

        }

        @Override
        public void onAdFailedToLoad(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            log("onAdFailedToLoad "+adError.getErrorMessage());
            // The SDK's own error code and message are passed through unchanged.
            notifyRequestAdFail(adError.getCode(), adError.getErrorMessage());
        }

        @Override
        public void onAdFailedToPlay(@NonNull BaseAd baseAd, @NonNull VungleError adError) {
            notifyShowAdError(adError.getCode(), adError.getErrorMessage());
        }
    };



    private void log(String text) {
        // Messages carry the platform id and TAG as a prefix.
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + text);
    }
}
