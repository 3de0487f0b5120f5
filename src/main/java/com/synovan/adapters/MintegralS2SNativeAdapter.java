/*
 * Loads one native ad through server-to-server bidding and renders it as a NativeGameAdContainer.
 * preLoadBid sends the SDK buyer id as the bid token, and onBidResult stores the payload that
 * startRequestAd hands to an MBBidNativeHandler on the UI thread. When campaigns arrive, the
 * listener takes the first one and downloads its image with Volley. It builds the container from
 * title, image, description and call-to-action views and only then reports success. startShowAd
 * renders the container into rootView and registers its layout with the handler. Closing cancels
 * the image request and releases the handler.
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
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

import adcore.MintegralSdkManager;
import adcore.NativeAdapterBase;
import adconfig.AdCallback;
import adconfig.AdInfo;
import adtrack.AdLoadOptions;
import bidding.BidRequest;
import bidding.BidResult;
import logging.LogUtil;
import nativegame.NativeGameAdContainer;
import app.channel.PriceUtil;
import app.channel.ScreenUtil;

public class MintegralS2SNativeAdapter extends NativeAdapterBase {

    public final static int ADPLAT_S2S_ID = 136;
    /**
     * Set by the load callbacks and read by startShowAd, which shows only when this,
     * natGameAdContainer and mMBNativeHandler are all non-null.
     */
    private Campaign campaign = null;
    private NativeGameAdContainer natGameAdContainer = null;
    private ImageRequest mMediaRequest;
    private VolleySingleton mSingleton;
    private MBBidNativeHandler mMBNativeHandler;
    private String mAppid;
    private String mUnitid;
    private String mPayload;
    private BidResult resultBidder;

    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");
            // An empty list or a result after timeout is reported as a load failure.
            if (list == null || list.isEmpty() || isTimeOut) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }
            // Only the first campaign is used, and startRequestAd asks for one ad.
            campaign = list.get(0);
            // A campaign without an app name falls through to the load-error branch at the end.
            if (campaign != null && !TextUtils.isEmpty(campaign.getAppName())) {
                String title = campaign.getAppName();
                String content = campaign.getAppDesc();
                // The call-to-action text falls back to "look" when the campaign has none.
                String ctaString = campaign.getAdCall() == null ? "look" : campaign.getAdCall();
                String url = campaign.getImageUrl();
                if (TextUtils.isEmpty(url)) {
                    notifyRequestAdFail(-999, "url is null");
                    return;
                }
                // The creative id is recorded as soon as the campaign is accepted, before the
                // image download.
                if (mMBNativeHandler != null) {
                    String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                    log("creativeId:"+creativeId);
                    setCreativeId(creativeId);
                }
                // If the Activity is gone, this returns without any success or failure
                // notification.
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                TextView titleView = new TextView(ctx);
                titleView.setText(title);
                TextView ctaView = new TextView(ctx);
                ctaView.setText(ctaString);
                // The Volley queue is bound to the application context, not to the Activity.
                mSingleton = VolleySingleton.getInstance(UserApp.curApp());
                if (mSingleton != null) {
                    mMediaRequest = new ImageRequest(campaign.getImageUrl(), new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            log(" onResponse " + response);
                            // A late, missing or unusable bitmap fails the request, so success is
                            // never reported without an image.
                            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing() || response == null || campaign == null) {
                                notifyRequestAdFail(-999, " error ");
                                return;
                            }
                            ImageView bitmapIcon = new ImageView(ctx);
                            bitmapIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                            bitmapIcon.setImageBitmap(response);
                            MBAdChoice mbAdChoice = new MBAdChoice(ctx);
                            mbAdChoice.setCampaign(campaign);

                            // descView stays null when the campaign has no description, and the
                            // builder receives null.
                            TextView descView = null;
                            if (!TextUtils.isEmpty(content)) {
                                descView = new TextView(ctx);
                                descView.setText(content);
                            }
                            RelativeLayout nativeAdLayout = new RelativeLayout(ctx);
                            // The views are built per load, so each successful campaign replaces
                            // the previous container.
                            natGameAdContainer = new NativeGameAdContainer.Builder()
                                    .setNativeAdLayout(nativeAdLayout)
                                    .setTitleView(titleView)
                                    .setImageView(bitmapIcon)
                                    .setDescView(descView)
                                    .setActionView(ctaView)
                                    .setDelayAddCloseButton(true)
                                    .build();
                            // Success is reported only here, after the image exists and the
                            // container is built.
                            notifyRequestAdSuccess();

                        }

                    }, (int) (ScreenUtil.getScreenSize(ctx) * 0.15), (int) (ScreenUtil.getScreenSize(ctx) * 0.15), ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            log(" error " + error);
                            notifyRequestAdFail(-999, "onRenderFail");
                        }
                    }) {

                        @Override
                        public String getBizName() {
                            return "";
                        }
                    };
                    // The outcome arrives asynchronously in onResponse or onErrorResponse;
                    // mMediaRequest is kept so onFinishClearCache can cancel it.
                    mSingleton.addToRequestQueue(mMediaRequest);
                } else {
                    notifyRequestAdFail(-999, "onRenderFail");
                }
            } else {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
            }

        }

        @Override
        public void onAdLoadError(String s) {
            log("onAdLoadError: " + s);
            // SDK load errors carry no code, so the same -999 code is used for every failure in
            // this adapter.
            notifyRequestAdFail(-999, s);
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");
        }

        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            // The SDK impression is what counts as the ad being shown.
            notifyShowAd();
        }
    };

    public MintegralS2SNativeAdapter(RelativeLayout rootView, Context ctx, AdInfo cfg, AdCallback adCallback, AdLoadOptions options) {
        super(rootView, ctx, cfg, adCallback, options);
    }

    private void log(String message) {
        String tag = "------Mintegral S2S Native ad ";
        LogUtil.LogDByDebug(adPlatConfig.platId + tag + message);
    }

    @Override
    public void onBidResult(BidResult bidResult) {
        log(" onBidResult");
        // Stored for receiveBidResult's win and loss URLs; the payload is required by
        // startRequestAd.
        this.resultBidder = bidResult;
        mPayload = bidResult.getPayLoad();
        notifyBidPrice(this.resultBidder.getPrice());
        log(" onBidResult mPayload " + mPayload);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Cleanup runs on the UI thread and is skipped entirely when the Activity is finishing.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancelling stops Volley from delivering a late bitmap that would build a stale
                // container.
                if (mMediaRequest != null) {
                    mMediaRequest.cancel();
                }
                if(mMBNativeHandler != null){
                    // Releasing the bid and detaching the listener stop further SDK callbacks from
                    // reaching this adapter.
                    mMBNativeHandler.bidRelease();
                    mMBNativeHandler.setAdListener(null);
                }
            }
        });
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        // Index 0 is the app id and index 2 the unit id; the middle value is not used for bidding.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 3)// 参数不足
        {
            return null;
        }

        mAppid = ids[0];
        mUnitid = ids[2];
        if (TextUtils.isEmpty(mUnitid)) {
            return null;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return null;
        }
        // With the SDK not yet initialised, this call only starts init and returns null; later
        // calls can bid.
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return null;
        }
        // The SDK's buyer uid is sent as the bid token.
        String buyerid = BidManager.getBuyerUid(ctx);
        log(" preLoadBid buyerid " + buyerid);
        return new BidRequest()
                .setAppId(mAppid)
                .setPlacementId(mUnitid)
                .setPlatId(PriceUtil.formatId(15))
                .setAdzTag(PriceUtil.formatId(adPlatConfig.platId))
                .setInstl(0)
                .setToken(buyerid)
                .setSdkVer("MAL_16.9.91")
                .setzKey(adzConfig.adzCode)
                .setAdzType(adzConfig.adzType)
                ;
    }

    @Override
    public void receiveBidResult(boolean winBidder, double secondPrice, String userName, Map<String, Object> extra) {
        super.receiveBidResult(winBidder, secondPrice, userName, extra);
        if (resultBidder == null)
            return;
        // Unlike receiveBidResult in the video adapter, the second price is passed without
        // scaling.
        notifyDisplayWinner(winBidder, resultBidder.getNurl(), resultBidder.getLurl(), secondPrice, userName);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        String[] idvals = adPlatConfig.adIdVals.split(",");
        if (idvals.length < 3) {
            return false;
        }
        String appid = idvals[0];
        String appkey = idvals[1];
        String unitid = idvals[2];
        log(" unitid: " + unitid);
        // Only the app id and the unit id must be non-empty; the second value is read but not
        // checked.
        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing())
            return false;
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Handler properties request a single ad with video support for the configured
                // unit id.
                Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", unitid);
                properties.put("ad_num", 1);
                properties.put("videoSupport", true);
                mMBNativeHandler = new MBBidNativeHandler(properties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                // bidLoad runs only when onBidResult has supplied a payload.
                if (mMBNativeHandler != null && !TextUtils.isEmpty(mPayload)) {
                    mMBNativeHandler.bidLoad(mPayload);
                }
            }
        });
        // True means the handler setup was queued on the UI thread; results come through
        // mNativeAdListener.
        return true;
    }

    @Override
    public void startShowAd(final NativeGameAdContainer.AdLimitSize natGameAdLimitSize) {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Showing needs a completed load; otherwise the call has no effect.
                if (mMBNativeHandler != null && campaign != null && natGameAdContainer != null) {
                    natGameAdContainer.render((Activity) ctx, natGameAdLimitSize, new NativeGameAdContainer.NativeGameAdRenderCallback() {
                        @Override
                        public void close() {
                            log(" close ");
                            // Closing releases the handler and image request before telling the
                            // caller the ad closed.
                            onFinishClearCache();
                            notifyCloseAd();
                        }

                        @Override
                        public void onRenderSuccess(final NativeGameAdContainer.Builder builder) {
                            // Registering the rendered layout with the campaign connects it to the
                            // SDK, whose click and impression callbacks are handled in
                            // mNativeAdListener.
                            mMBNativeHandler.registerView(natGameAdContainer.builder.getNativeAdLayout(), campaign);
                        }

                        @Override
                        public void onRenderFailure() {
                            log(" onRenderFailure ");
                            // Render failures are reported as show errors, not load failures,
                            // since the load already succeeded.
                            notifyShowAdError(-999, " onRenderFailure ");
                        }
                    }, rootView);
                }
            }
        });

    }
}
