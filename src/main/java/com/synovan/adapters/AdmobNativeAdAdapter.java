/*
 * Requests one native ad from the Google Mobile Ads SDK and turns it into a NativeGameAdContainer
 * for display. startRequestAd takes the placement id from the configured id list and starts an
 * AdLoader on the UI thread. The loader feeds two listeners: the loaded listener checks the
 * required assets, builds the NativeAdView and container, and reports success, while adListener
 * reports load errors, clicks and impressions. startShowAd later renders the stored container into
 * rootView. Closing it reports the close and destroys both the container and the ad through
 * onFinishClearCache.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import adcore.AdmobSdkManager;
import adcore.NativeAdapterBase;
import adconfig.AdCallback;
import adconfig.AdInfo;
import adtrack.AdLoadOptions;
import logging.LogUtil;
import nativegame.NativeGameAdContainer;

public class AdmobNativeAdAdapter extends NativeAdapterBase {

    public static final int ADPLAT_ID = 108;

    public AdmobNativeAdAdapter(RelativeLayout rootContainer, Context context, AdInfo adInfo, AdCallback adCallback, AdLoadOptions options) {
        super(rootContainer, context, adInfo, adCallback, options);
    }

    private String mPid;
    private NativeGameAdContainer natGameAdContainer;
    private NativeAdView nativeAdView;
    private NativeAd mNativeAd;
    /**
     * Builds the ad request for the current mPid, so it only carries the right id after
     * startRequestAd has set mPid.
     */
    private AdRequest getRequest(Context context) {
		return AdmobManager.getInstance().getRequest(context, null, mPid);
    }

    private void log(String msg) {
        // The tag is rebuilt on each call from the configured platId, not from ADPLAT_ID.
        String TAG = adPlatConfig.platId + "------Admob Native Ad ";
        LogUtil.LogDByDebug(TAG + msg);
    }

    /**
     * Destroys the rendered container first and then the loaded ad. It does nothing if the context
     * is null.
     */
    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache ");
        // Teardown runs on the UI thread, also while the activity is finishing.
        if (ctx != null) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(natGameAdContainer != null) {
                        natGameAdContainer.destory();
                    }
                    if (mNativeAd != null) {
                        mNativeAd.destroy();
                    }
                }
            });
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始 ");
        // adIdVals must be comma-separated with at least two entries, and only the first is used
        // as the placement id; for "p1,p2" the pid is "p1", while a single entry "p1" fails the
        // request.
        String[] idVals = adPlatConfig.adIdVals.split(",");
        if(idVals.length < 2) {
            return false;
        }
        mPid = idVals[0];
        log(" pid : "+mPid);
        if( ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // When the SDK is not yet initialized, this call only starts initialization and returns
        // false, so the current attempt counts as not started.
        if (!AdmobSdkManager.getInstance().isInit()) {
            log(" AdmobInitManager isInit failure ");
            AdmobSdkManager.getInstance().initSDK(ctx, "", null);
            return false;
        }
        ((Activity)ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log(" start request ");
                // Video ads start muted. The options ask for landscape media, several images and
                // AdChoices in the top-left corner, while image URLs are not returned.
                VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                AdLoader.Builder builder = new AdLoader.Builder(ctx, mPid);
                AdLoader adLoader = builder.forNativeAd(nativeAdLoadedListener)
                        .withAdListener(adListener)
                        .withNativeAdOptions(new NativeAdOptions.Builder()
                                .setReturnUrlsForImageAssets(false)
                                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_LANDSCAPE).setRequestMultipleImages(true)
                                .setVideoOptions(videoOptions).setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT).build()).build();
                // The load outcome arrives asynchronously: a valid ad reaches
                // nativeAdLoadedListener, and an SDK error reaches adListener.onAdFailedToLoad.
                adLoader.loadAd(getRequest(ctx));
            }
        });
        return true;
    }
    private NativeAd.OnNativeAdLoadedListener nativeAdLoadedListener = new NativeAd.OnNativeAdLoadedListener() {
        @Override
        public void onNativeAdLoaded(@NonNull NativeAd unifiedNativeAd) {
            // Once isTimeOut is set, a late ad is destroyed and neither success nor failure is
            // reported for it.
            if(isTimeOut) {
                log(" onNativeAdLoaded timeout ");
                unifiedNativeAd.destroy();
                return;
            }
            log("requestNativeAds unifiedNativeAd "+unifiedNativeAd);
            log("requestNativeAds unifiedNativeAd.getImages() "+unifiedNativeAd.getImages());
            log("requestNativeAds unifiedNativeAd.getHeadline() "+unifiedNativeAd.getHeadline());
            log("requestNativeAds unifiedNativeAd.getIcon() "+unifiedNativeAd.getIcon());
            log("requestNativeAds unifiedNativeAd.getCallToAction() "+unifiedNativeAd.getCallToAction());
            log("requestNativeAds unifiedNativeAd.getBody() "+unifiedNativeAd.getBody());

            // Headline, call to action, media content and at least one image are all required. If
            // any is missing, the request fails with -999 and no view is built.
            if(TextUtils.isEmpty(unifiedNativeAd.getHeadline())) {
                log("requestNativeAds unifiedNativeAd.getHeadline() is null");
                notifyRequestAdFail(-999, "onAdFailedToLoad");
                return;
            }
            if(TextUtils.isEmpty(unifiedNativeAd.getCallToAction())) {
                log("requestNativeAds unifiedNativeAd.getCallToAction() is null");
                notifyRequestAdFail(-999, "onAdFailedToLoad");
                return;
            }
            if(unifiedNativeAd.getMediaContent() == null) {
                log("requestNativeAds getMediaContent() is null");
                notifyRequestAdFail(-999, "onAdFailedToLoad");
                return;
            }
            if(unifiedNativeAd.getImages() == null || unifiedNativeAd.getImages().isEmpty()) {
                log("requestNativeAds unifiedNativeAd.getImages() is null");
                notifyRequestAdFail(-999, "onAdFailedToLoad");
                return;
            }
            log("requestNativeAds success "+unifiedNativeAd.getIcon());
            // The ad is kept in a field so that onFinishClearCache can destroy it later.
            mNativeAd = unifiedNativeAd;
            ResponseInfo responseInfo = unifiedNativeAd.getResponseInfo();
            if (responseInfo != null) {
                final String creativeId = responseInfo.getResponseId();
                log("creativeId:"+ creativeId);
                // The response id is recorded as the creative id only when the SDK supplies
                // response info.
                setCreativeId(creativeId);
            }
            // If the activity is gone or finishing, nothing is built and neither success nor
            // failure is reported for this ad.
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                nativeAdView = new NativeAdView(ctx);
                MediaView adImageView = new MediaView(ctx);
                adImageView.setMediaContent(mNativeAd.getMediaContent());
                adImageView.setImageScaleType(ImageView.ScaleType.FIT_START);
                nativeAdView.setMediaView(adImageView);
                // Icon and body are optional. When they are absent, null views are passed to the
                // container builder.
                ImageView iconView = null;
                NativeAd.Image icon = unifiedNativeAd.getIcon();
                if(icon != null && icon.getDrawable() != null) {
                    iconView = new ImageView(ctx);
                    iconView.setBackground(icon.getDrawable());
                }
                TextView adTitle = new TextView(ctx);
                adTitle.setText(mNativeAd.getHeadline());
                // Only the media, headline and call-to-action views are registered with the
                // NativeAdView. The icon and body views go only into the container.
                nativeAdView.setHeadlineView(adTitle);
                TextView adDesc = null;
                if(!TextUtils.isEmpty(mNativeAd.getBody())) {
                    adDesc = new TextView(ctx);
                    adDesc.setText(mNativeAd.getBody());
                }
                TextView adAction = new TextView(ctx);
                adAction.setText(mNativeAd.getCallToAction());
                nativeAdView.setCallToActionView(adAction);
                // The ad is bound after its asset views are registered on nativeAdView.
                nativeAdView.setNativeAd(mNativeAd);

                natGameAdContainer = new NativeGameAdContainer.Builder().setNativeAdLayout(nativeAdView).setImageView(adImageView)
                        .setTitleView(adTitle).setDescView(adDesc).setIconView(iconView).setActionView(adAction).build();

                // Success is reported only after the container exists, so a later startShowAd has
                // something to render.
                notifyRequestAdSuccess();
            }
        }
    };


    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            log("onAdLoaded");
        }
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            log("FailedToLoad = "+loadAdError.getCode());
            // The SDK's own error code and message are passed through unchanged, unlike the -999
            // used for missing assets.
            notifyRequestAdFail(loadAdError.getCode(), loadAdError.getMessage());
        }
        @Override
        public void onAdOpened() {
            log("Opened");
            // Opening the ad and clicking it both report a click.
            notifyClickAd();
        }
        @Override
        public void onAdClicked() {
            log("onAdClicked");
            notifyClickAd();
        }
        @Override
        public void onAdClosed() {
            log("onAdClosed");
        }
        @Override
        public void onAdImpression() {
            log("onAdImpression");
            // A show is reported on the SDK's impression event, not when the container renders.
            notifyShowAd();
        }
    };

    @Override
    public void startShowAd(final NativeGameAdContainer.NativeGameAdLimitSize natGameAdLimitSize) {
        log(" startShowAd natGameAdLimitSize "+natGameAdLimitSize);
        // The activity is checked again inside the runnable because it may start finishing before
        // the UI thread runs it. If no container has been built, nothing is rendered.
        if(ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity)ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(natGameAdContainer != null) {
                        if(ctx != null && !((Activity) ctx).isFinishing()) {
                            // Render failure and success are only logged and are not reported to
                            // the callback.
                            natGameAdContainer.render((Activity) ctx, natGameAdLimitSize, new NativeGameAdContainer.NativeGameAdRenderCallback() {
                                @Override
                                public void onRenderFailure() {
                                    log(" onRenderFailure ");
                                }

                                @Override
                                public void onRenderSuccess(NativeGameAdContainer.Builder builder) {
                                    log(" onRenderSuccess ");
                                }

                                @Override
                                public void close() {
                                    log(" close ");
                                    notifyCloseAd();
                                    // A user close reports the close first and then releases the
                                    // container and ad.
                                    onFinishClearCache();
                                }
                            }, rootView);

                        }

                    }
                }
            });
        }

    }

}
