/*
 * Runs a bidding native ad and renders it into a NativeGameAdContainer. preLoadBid builds a
 * BidRequest from the configured ids and a token from ColumbusSdkHelper. onBidResult stores the
 * returned payload and reports the price, and receiveBidResult forwards the auction outcome with
 * the win and loss notice URLs. startRequestAd creates a NativeAd on the UI thread using the
 * payload and token as its bid, and the listener's load callback leads to initNatGameAd.
 * initNatGameAd optionally downloads an icon through Volley before building the container and
 * reporting success. startShowAd renders that container into rootView, and a close from the
 * container tears everything down before reporting the close.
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

import java.util.Map;

import adcore.ColumbusSdkHelper;
import adcore.NativeAdapterBase;
import adconfig.AdInfo;
import adconfig.AdCallback;
import adtrack.AdLoadOptions;
import bidding.BidResult;
import bidding.BidRequest;
import logging.LogUtil;
import nativegame.NativeGameAdContainer;
import app.channel.ScreenUtil;
import app.channel.PriceUtil;

public class ColumbusNativeAdapter extends NativeAdapterBase {

    public static final int ADPLAT_S2S_ID = 374;

    private static final String TAG = "------Columbus S2S Native Ad ";
    /**
     * The pending icon download, kept so that onFinishClearCache can cancel it.
     */
    private ImageRequest mMediaRequest;
    /**
     * Created anew by each startRequestAd on the UI thread; isLoaded, initNatGameAdContainer and
     * renderNatGameAd all read this field.
     */
    private com.zeus.gmc.sdk.mobileads.columbus.ad.nativead.NativeAd nativeAd;
    /**
     * Set only by initNatGameAdContainer and destroyed in onFinishClearCache; renderNatGameAd
     * calls it without a null check.
     */
    private NativeGameAdContainer natGameAdContainer;

    /**
     * Payload from the last bid result, combined with mBidToken into the request payload; it stays
     * null if no bid result arrived.
     */
    private String mPayload;
    private String mBidToken;
    private VolleySingleton mSingleton;
    /**
     * Kept so receiveBidResult can read the notice URLs; while it is null, only the base class
     * handles the auction outcome.
     */
    private BidResult resultBidder;

    public ColumbusNativeAdapter(RelativeLayout rootView, Context ctx, AdInfo adInfo, AdCallback adCallback, AdLoadOptions options) {
        super(rootView, ctx, adInfo, adCallback, options);
    }

    @Override
    public boolean isLoaded() {
        // Both the base state and the SDK object must report loaded.
        if (super.isLoaded()) {
            if (nativeAd != null && nativeAd.isAdLoaded()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBidResult(BidResult result) {
        log(" onBidResult");
        resultBidder = result;

        mPayload = resultBidder.getPayLoad();

        notifyBidPrice(resultBidder.getPrice());

        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");

        // Teardown runs on the UI thread in this order: the icon request, then the container, then
        // the native ad. Any exception is swallowed, and a throw from an earlier step skips the
        // steps after it.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mMediaRequest != null) {
                        mMediaRequest.cancel();
                    }

                    if (natGameAdContainer != null) {
                        natGameAdContainer.destory();
                    }

                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }

        // No bid is made when the helper's isMiUIDevice check is false.
        boolean isMiUi = ColumbusSdkHelper.getInstance().isMiUIDevice();
        if (!isMiUi) {
            log("非小米机型不请求");
            return null;
        }

        // adIdVals is read as "appKey,appSecret,pid". Only idVals[0] and idVals[2] go into the bid.
        String[] idVals = adPlatConfig.adIdVals.split(",");
        // Fewer than three values means no pid, so no bid is made.
        if (idVals.length < 3) {
            return null;
        }

        // The first call without an initialised SDK only starts initialisation and returns null,
        // so a bid is possible only on a later call.
        if (!ColumbusSdkHelper.getInstance().isInit()) {
            ColumbusSdkHelper.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }

        // The token is fetched for the pid; an empty token means no bid.
        String bidToken = ColumbusSdkHelper.getInstance().getBiderToken(ctx, idVals[2]);

        if (TextUtils.isEmpty(bidToken)) {
            return null;
        }

        // Saved so startRequestAd can combine it with the payload that the bid result later
        // returns.
        this.mBidToken = bidToken;
        return new BidRequest()
                .setAppId(idVals[0])
                .setPlacementId(idVals[2])
                .setPlatId(PriceUtil.formatId(52))
                .setAdzTag(PriceUtil.formatId(adPlatConfig.platId))
                .setInstl(0)
                .setToken(bidToken)
                .setzKey(adzConfig.adzCode)
                .setIdVal(adPlatConfig.adIdVals)
                .setAdzType(adzConfig.adzType);
    }

    @Override
    public void receiveBidResult(boolean isWin, double secondPrice, String loseReason, Map<String, Object> map) {
        super.receiveBidResult(isWin, secondPrice, loseReason, map);

        // Without a stored bid result there are no notice URLs to report.
        if (resultBidder == null) {
            return;
        }

        // The price is passed scaled by 100, e.g. a secondPrice of 0.35 gives 35.
        notifyDisplayWinner(isWin, resultBidder.getNurl(), resultBidder.getLurl(), secondPrice * 100, loseReason);
    }

    @Override
    public boolean startRequestAd() {

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        log(" 广告开始");

        // Uses the same "appKey,appSecret,pid" layout that preLoadBid reads.
        String[] idVals = adPlatConfig.adIdVals.split(",");

        if (idVals.length < 3) {
            log("参数配置错误");
            return false;
        }

        String appKey = idVals[0];
        String appSecret = idVals[1];
        final String pid = idVals[2];
        log("appKey : " + appKey);
        // The secret is masked in the log.
        log(" appSecret : ***");
        log(" pid : " + pid);

        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret) || TextUtils.isEmpty(pid)) {
            log("参数配置错误");
            return false;
        }

        // As in preLoadBid, an uninitialised SDK starts initialisation and this request is
        // declined.
        if (!ColumbusSdkHelper.getInstance().isInit()) {
            ColumbusSdkHelper.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //创建原生广告实例
                nativeAd = new NativeAd(ctx, pid);
                // The listener is attached before loadAd, so no load callback can be missed.
                nativeAd.setAdEventListener(listener);
                // Both inputs can be null when no bid preceded this request.
                String requestPayload = ColumbusSdkHelper.getInstance().getRequestPayload(mPayload, mBidToken);
                log(" 开始请求 requestPayload " + requestPayload);
                nativeAd.setBid(requestPayload);
                //加载原生广告
                nativeAd.loadAd();

            }
        });
        // true means loading was scheduled on the UI thread; the outcome arrives through listener.
        return true;
    }

    @Override
    public void startShowAd(final NativeGameAdContainer.AdLimitSize limitSize) {

        // isLoaded is checked first, so renderNatGameAd runs only once the SDK object reports
        // loaded.
        if (ctx == null || ((Activity) ctx).isFinishing() || !isLoaded()) {
            notifyShowAdError(-999, "ctx is null");
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                renderNatGameAd(limitSize);
            }
        });


    }

    private AdListener listener = new AdListener() {
        @Override
        public void onAdLoaded(NativeAd nativeAd) {
            // Load results arriving after the timeout are dropped without any notification.
            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            log(" onAdLoaded");
            //开始渲染原生广告
            if (nativeAd != null && nativeAd.isAdLoaded()) {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initNatGameAd();
                    }
                });
            } else {
                // A load callback without a loaded ad is reported as failure -999 with an empty
                // message.
                notifyRequestAdFail(-999, "");
            }

        }


        @Override
        public void onAdError(NativeAdError adError) {

            if (isTimeOut) {
                return;
            }
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            log("onAdError: " + adError.getErrorCode() + " msg " + adError.getErrorMessage());
            notifyRequestAdFail(adError.getErrorCode(), adError.getErrorMessage());

        }

        @Override
        public void onAdClicked(NativeAd nativeAd) {
            log("onClick");
            // Clicks and impressions are forwarded without the timeout or activity checks used for
            // load results.
            notifyClickAd();
        }

        @Override
        public void onLoggingImpression(NativeAd nativeAd) {
            log("onLoggingImpression");
            notifyShowAd();
        }

    };

    private void renderNatGameAd(NativeGameAdContainer.AdLimitSize limitSize) {
        // Renders within limitSize into rootView. On success the layout and click view are
        // registered with nativeAd, so the SDK reports clicks and impressions through listener.
        natGameAdContainer.render((Activity) ctx, limitSize, new NativeGameAdContainer.NativeGameAdRenderCallback() {
            @Override
            public void onRenderSuccess(NativeGameAdContainer.Builder builder) {
                log(" onRenderSuccess ");
                nativeAd.registerViewForInteraction(builder.getNativeAdLayout(), builder.getClickView());
            }

            @Override
            public void onRenderFailure() {
                log(" onRenderFailure ");
                notifyShowAdError(-999, " onRenderFailure ");
            }

            @Override
            public void close() {
                log(" close ");
                // Teardown runs before the close is reported, so the ad cannot be shown again
                // after a close.
                onFinishClearCache();
                notifyCloseAd();
            }

        }, rootView);
    }

    /**
     * The icon is optional. With no request queue or no icon URL the container is built at once;
     * otherwise it is built only after the icon arrives or its download fails. Request success is
     * reported only from initNatGameAdContainer.
     */
    private void initNatGameAd() {

        // The finishing check repeats here because this runs later, from a posted Runnable.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        log(" renderBannerView");

        log("getAdTitle " + nativeAd.getAdTitle());
        log("getAdBody " + nativeAd.getAdBody());
        log("getAdBrand " + nativeAd.getAdBrand());
        log("getAdCallToAction " + nativeAd.getAdCallToAction());
        log("getSponsored " + nativeAd.getSponsored());
        log("getAdIconUrl " + nativeAd.getAdIconUrl());
        log("getAdCoverImageUrl " + nativeAd.getAdCoverImageUrl());
        log("getImagePath " + nativeAd.getImagePath());
        log("getIconPath " + nativeAd.getIconPath());

        // The request queue comes from the application-wide Volley singleton.
        mSingleton = VolleySingleton.getInstance(UserApp.curApp());
        String iconUrl = nativeAd.getAdIconUrl();

        if (mSingleton == null || TextUtils.isEmpty(iconUrl)) {
            // With no queue or no icon URL, the container is built at once without an icon.
            initNatGameAdContainer(null);
        } else {

            // The icon is capped at 15% of the screen width on both sides: a 1080-pixel-wide
            // screen gives at most 162 by 162 pixels.
            mMediaRequest =
                    new ImageRequest(
                            iconUrl,
                            // 请求的 URL
                            new Response.Listener<Bitmap>() {
                                @Override
                                public void onResponse(Bitmap response) {
                                    // 请求成功，response就是图片
                                    // 在这里可以将 response 设置到 ImageView 上
                                    log(" onResponse " + response);


                                    if (isTimeOut) {
                                        return;
                                    }
                                    if (ctx == null || ((Activity) ctx).isFinishing()) {
                                        return;
                                    }

                                    // A null bitmap builds nothing, so no success is reported from
                                    // this path.
                                    if (response != null) {
                                        ImageView imageView = new ImageView(ctx);
                                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                        imageView.setImageBitmap(response);

                                        initNatGameAdContainer(imageView);
                                    }
                                }
                            }, // 图片的宽度、高度、缩放类型、颜色类型
                            (int) (ScreenUtil.getScreenWidth(ctx) * 0.15),
                            (int) (ScreenUtil.getScreenWidth(ctx) * 0.15),
                            ImageView.ScaleType.FIT_XY,
                            Bitmap.Config.RGB_565,
                            new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // 请求失败，在这里处理错误
                                    // error参数是请求失败的错误对象,这里打印错误的日志信息
                                    log(" error " + error);
                                    // The icon is optional, so a failed download builds the
                                    // container without it, after the same checks as a response.
                                    if (isTimeOut) {
                                        return;
                                    }
                                    if (ctx == null || ((Activity) ctx).isFinishing()) {
                                        return;
                                    }
                                    initNatGameAdContainer(null);
                                }
                            }) {
                        @Override
                        public String getBizName() {
                            return "";
                        }
                    };

            // Volley delivers the response or the error on the main thread, where
            // initNatGameAdContainer builds views.
            mSingleton.addToRequestQueue(mMediaRequest);
        }
    }

    private void initNatGameAdContainer(ImageView imageView) {
        // All views are built in code and passed to the container builder, which decides how they
        // are laid out.
        RelativeLayout nativeAdLayout = new RelativeLayout(ctx);

        MediaView mediaView = new MediaView(ctx);
        mediaView.setNativeAd(nativeAd);
        TextView titleView = new TextView(ctx);
        titleView.setText(nativeAd.getAdTitle());
        TextView descView = null;
        // The description view is created only for a non-empty body; otherwise null goes to the
        // builder.
        if (!TextUtils.isEmpty(nativeAd.getAdBody())) {
            descView = new TextView(ctx);
            descView.setText(nativeAd.getAdBody());
        }
        TextView actionView = new TextView(ctx);
        actionView.setText(nativeAd.getAdCallToAction());

        natGameAdContainer = new NativeGameAdContainer.Builder()
                .setNativeAdLayout(nativeAdLayout)
                .setImageView(mediaView)
                .setTitleView(titleView)
                .setDescView(descView)
                .setActionView(actionView)
                .build();

        // The icon is attached after build through the container's builder field.
        if (imageView != null) {
            natGameAdContainer.builder.setIconView(imageView);
        }

        // Success is reported only after the container exists, which renderNatGameAd relies on
        // when the ad is later shown.
        notifyRequestAdSuccess();
    }

    private void log(String msg) {
        // Every log line is prefixed with the platId.
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
