/*
 * Adapts an SDK native ad to the host's native-ad flow, and only on MIUI devices. startRequestAd
 * checks the comma-separated id config. On the first call it only starts SDK init and returns
 * false; after that it creates a NativeAd on the UI thread, wired to the shared listener. When the
 * listener reports a load, initNatGameAd may fetch the icon through Volley, and
 * initNatGameAdContainer then builds a NativeGameAdContainer and reports success. startShowAd
 * renders that container into rootView, and a close tears everything down through
 * onFinishClearCache.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.common.common.UserApp;
import com.zeus.gmc.sdk.mobileads.columbus.ad.MediaView;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.AdListener;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd;
import com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAdError;

import adconfig.AdCallback;
import adconfig.AdInfo;
import adcore.ColumbusSdkHelper;
import adcore.NativeAdapterBase;
import adtrack.AdLoadOptions;
import logging.LogUtil;
import nativegame.NativeGameAdContainer;
import app.channel.ScreenUtil;

public class ColumbusNativeAdAdapter extends NativeAdapterBase {

    private final static String TAG = "------Columbus S2S Native Ad ";
    public final static int ADPLAT_ID = 373;

    /**
     * Pending icon download, kept in a field so onFinishClearCache can cancel it.
     */
    private com.android.volley.toolbox.ImageRequest mMediaRequest;
    private VolleySingleton mSingleton;

    /**
     * Replaced on every request; initNatGameAdContainer and renderNatGameAd read this field, not
     * the ad passed to the listener.
     */
    private NativeAd nativeAd;
    private NativeGameAdContainer natGameAdContainer;


    public
    ColumbusNativeAdAdapter(RelativeLayout rootView,
                            Context context,
                            AdInfo adInfo,
                            AdCallback adCallback,
                            AdLoadOptions adLoadOptions) {
        super(rootView, context, adInfo, adCallback, adLoadOptions);

    }

    /**
     * Both the base state and the SDK ad must report loaded; before the first request nativeAd is
     * null, so this returns false.
     */
    @Override
    public boolean isLoaded() {
        if (super.isLoaded()) {

            return nativeAd != null && nativeAd.isAdLoaded();
        }

        return false;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (ctx == null || ((Activity) ctx).isFinishing()) return;
        ((Activity) ctx).runOnUiThread(
                new Runnable() {
                    @Override
                    public
                    void run() {
                        try {

                            // The icon request is cancelled first, so a late download cannot
                            // rebuild a container after the container and ad are destroyed.
                            if (mMediaRequest != null) {
                                mMediaRequest.cancel();
                            }
                            if (natGameAdContainer != null) {
                                natGameAdContainer.destory();
                            }
                            if (nativeAd != null) {
                                nativeAd.destroy();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
        );

    }

    @Override
    public boolean startRequestAd() {

        log(" 广告开始");

        // A finishing activity cannot host the ad views, so no request is made.
        if (ctx == null || ((Activity) ctx).isFinishing()) return false;

        // Only MIUI devices request this ad; on other devices the method returns false.
        if (!ColumbusSdkHelper.getInstance().isMiUIDevice()) {
            log("非小米机型不请求");
            return false;
        }

        // Expected format is "appKey,appSecret,pid". String.split drops trailing empty strings, so
        // "k,s," gives two parts and fails here, while ",s,p" gives three and fails the empty
        // check below.
        String[] idVals = adPlatConfig.adIdVals.split(",");
        if (idVals.length < 3) {
            log("参数配置错误");
            return false;
        }

        final String appKey = idVals[0];
        final String appSecret = idVals[1];
        final String pid = idVals[2];
        log("appKey : " + appKey);
        // The secret is masked in the log; only whether it is present is shown.
        log(" appSecret : " + (TextUtils.isEmpty(appSecret) ? "" : "***"));
        log(" pid : " + pid);
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(pid)) {
            log("参数配置错误");
            return false;
        }


        // If the SDK is not yet initialized, this call only starts init with the whole config
        // string and returns false. A later request after init goes on to load.
        if (!ColumbusSdkHelper.getInstance().isInit()) {
            ColumbusSdkHelper.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The NativeAd is built and loaded on the UI thread, and its result comes back
                // through the shared listener.
                nativeAd = new NativeAd(ctx, pid);

                nativeAd.setAdEventListener(listener);

                log(" 开始请求");

                nativeAd.loadAd();

            }
        });


        // True means the load was started, not that an ad arrived; success or failure comes later
        // through the listener.
        return true;
    }

    @Override
    public
    void startShowAd(final NativeGameAdContainer.AdLimitSize natGameAdLimitSize) {
        // A not-loaded ad also ends up here, under the same -999 code and "ctx is null" message as
        // a missing or finishing context.
        if (ctx == null || ((Activity) ctx).isFinishing() || !isLoaded()) {

            notifyShowAdError(-999, "ctx is null");
            return;
        }

        ((Activity) ctx).runOnUiThread(
                new Runnable() {
                    @Override
                    public
                    void run() {

                        renderNatGameAd(natGameAdLimitSize);

                    }
                });


    }

    /**
     * Runs on the UI thread. Without a Volley singleton or an icon URL, or when the icon download
     * fails, the container is built with no icon; otherwise building waits for the icon download.
     */
    private void initNatGameAd(final NativeAd ad) {
        if (ctx == null || ((Activity) ctx).isFinishing()) return;
        log(" initNatGameAd ");

        // Apart from iconUrl, these values are only logged; the container reads its text again
        // from the nativeAd field.
        final String titleText = ad.getAdTitle();
        final String descText = ad.getAdBody();
        final String callToAction = ad.getAdCallToAction();
        String iconUrl = ad.getAdIconUrl();
        log("getAdTitle " + titleText);
        log("getAdBody " + descText);
        log("getAdBrand " + ad.getAdBrand());
        log("getAdCallToAction " + callToAction);
        log("getSponsored " + ad.getSponsored());
        log("getAdIconUrl " + iconUrl);
        log("getAdCoverImageUrl " + ad.getAdCoverImageUrl());
        log("getImagePath " + ad.getImagePath());
        log("getIconPath " + ad.getIconPath());

        mSingleton = VolleySingleton.getInstance(UserApp.curApp());
        if (mSingleton == null || TextUtils.isEmpty(iconUrl)) {
            initNatGameAdContainer(null);

        } else {

            // The icon is decoded as RGB_565 at a square size of 15% of the screen width. For
            // example, a 1080-px-wide screen gives (int)(1080 * 0.15) = 162, so 162 by 162.
            mMediaRequest = new ImageRequest(iconUrl, new Response.Listener<Bitmap>() {
                @Override
                public
                void onResponse(Bitmap bitmap) {

                    log(" onResponse " + bitmap + "isTimeOut " + isTimeOut);
                    // A response after the request timed out, or after the activity began
                    // finishing, is ignored and builds no container.
                    if (isTimeOut) return;
                    if (ctx == null || ((Activity) ctx).isFinishing()) return;
                    if (bitmap != null) {

                        ImageView imageView = new ImageView(ctx);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageBitmap(bitmap);

                        initNatGameAdContainer(imageView);
                    }
                }
            }, (int) (ScreenUtil.getScreenWidth(ctx) * 0.15),
                    (int) (ScreenUtil.getScreenWidth(ctx) * 0.15),
                    ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public
                void onErrorResponse(VolleyError error) {
                    log(" error " + error);
                    // The icon is optional, so a failed download builds the container without it,
                    // after the same checks as a response.
                    if (isTimeOut) return;
                    if (ctx == null || ((Activity) ctx).isFinishing()) return;
                    initNatGameAdContainer(null);
                }
            }) {
                @Override
                public
                String getBizName() {
                    return "";
                }
            };
            // Once the download is queued, the rest of the load completes only in the response or
            // error callback.
            mSingleton.addToRequestQueue(mMediaRequest);
        }
    }

    /**
     * Called on the UI thread, either directly or from a Volley callback. The MediaView is bound
     * to the ad so it shows its creative. descView stays null when the body is empty and is passed
     * to the builder as null.
     */
    private void initNatGameAdContainer(ImageView iconView) {
        RelativeLayout nativeAdLayout = new RelativeLayout(ctx);

        MediaView mediaView = new MediaView(ctx);
        mediaView.setNativeAd(nativeAd);
        TextView titleView = new TextView(ctx);
        titleView.setText(nativeAd.getAdTitle());
        TextView descView = null;

        if (!TextUtils.isEmpty(nativeAd.getAdBody())) {
            descView = new TextView(ctx);
            descView.setText(nativeAd.getAdBody());
        }


        TextView actionView = new TextView(ctx);
        actionView.setText(nativeAd.getAdCallToAction());

        NativeGameAdContainer.Builder natGameAdBuilder = new NativeGameAdContainer.Builder()
                .setNativeAdLayout(nativeAdLayout)
                .setImageView(mediaView)
                .setTitleView(titleView)
                .setDescView(descView)
                .setActionView(actionView);

        // The container is built before the icon is attached, so the icon goes onto the built
        // container's builder rather than the chained one.
        natGameAdContainer = natGameAdBuilder.build();

        if (iconView != null) {
            natGameAdContainer.builder.setIconView(iconView);
        }

        // Request success is reported only here, so on the download path it waits for the icon to
        // succeed or fail.
        notifyRequestAdSuccess();
    }


    /**
     * Render failure is only logged. On success, the layout and click view are registered with the
     * SDK so it can track clicks and impressions.
     */
    private void renderNatGameAd(NativeGameAdContainer.AdLimitSize limitSize) {
        natGameAdContainer.render((Activity) ctx, limitSize, new NativeGameAdContainer.NativeGameAdRenderCallback() {
            @Override
            public void onRenderFailure() {
                log(" onRenderFailure ");

            }

            @Override
            public void onRenderSuccess(NativeGameAdContainer.Builder builder) {
                log(" onRenderSuccess ");
                nativeAd.registerViewForInteraction(builder.getNativeAdLayout(), builder.getClickView());
            }

            @Override
            public void close() {
                log(" close ");
                // Views and the ad are torn down before the host is told the ad closed.
                onFinishClearCache();
                notifyCloseAd();
            }
        }, rootView);

    }

    /**
     * Load and error callbacks are dropped after a timeout or once the activity is finishing.
     * Impression and click callbacks are forwarded without those checks.
     */
    private AdListener listener = new AdListener() {
        @Override
        public void onAdError(NativeAdError error) {
            if (isTimeOut) return;
            if (ctx == null || ((Activity) ctx).isFinishing()) return;
            log("onAdError: " + error.getErrorCode() + " msg " + error.getErrorMessage());
            notifyRequestAdFail(error.getErrorCode(), error.getErrorMessage());

        }

        @Override
        public void onLoggingImpression(NativeAd nativeAd) {
            log("onLoggingImpression");
            notifyShowAd();
        }

        @Override
        public void onAdClicked(NativeAd nativeAd) {
            log("onClick");
            notifyClickAd();
        }

        @Override
        public void onAdLoaded(final NativeAd nativeAd) {
            if (isTimeOut) return;
            if (ctx == null || ((Activity) ctx).isFinishing()) return;
            log(" onAdLoaded");

            // This checks the nativeAd parameter, which shadows the field, before the container is
            // built from the field on the UI thread.
            if (nativeAd == null || !nativeAd.isAdLoaded()) {
                notifyRequestAdFail(-999, "");
                return;
            }
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initNatGameAd(nativeAd);
                }
            });
        }
    };

    /**
     * Each line is prefixed with the platform id and TAG.
     */
    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

}
