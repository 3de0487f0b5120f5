/*
 * Runs one Mintegral client-to-server bid and then loads, builds and shows a native ad from it.
 * preLoadBid reads the unit id, starts a BidManager bid and keeps a valid response in responsed
 * while reporting its price. receiveBidResult turns the auction outcome into a win or loss notice
 * on that response. startRequestAd creates the bid handler on the UI thread and loads with the
 * stored token, and mNativeAdListener then fetches the campaign image through Volley and builds
 * natGameAdContainer. startShowAd renders that container, so the expected order is preLoadBid,
 * startRequestAd, a successful onAdLoaded and image response, then startShowAd; onFinishClearCache
 * tears down the image request and handler.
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
import com.mbridge.msdk.mbbid.out.BidListennning;
import com.mbridge.msdk.mbbid.out.BidLossCode;
import com.mbridge.msdk.mbbid.out.BidManager;
import com.mbridge.msdk.mbbid.out.BidResponsed;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBBidNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

import bid.BidRequest;
import config.AdCallback;
import config.AdInfo;
import core.MintegralSdkManager;
import core.NativeAdapterBase;
import request.AdLoadOptions;
import app.channel.ScreenUtil;

public class MintegralC2SNativeAdapter extends NativeAdapterBase {

    //平台常量
    public static final int ADPLAT_C2S_ID = 327;//平台id

    /**
     * Third comma-separated entry of adIdVals, set by preLoadBid before any bid is made.
     */
    public String mUnitid;
    /**
     * First campaign of the latest load; startShowAd renders nothing while it is null.
     */
    private Campaign campaign = null;
    private MBBidNativeHandler mMBNativeHandler;
    /**
     * Built only in the image response callback, so it stays null until the creative image has
     * downloaded.
     */
    private nativegame.NativeGameAdContainer natGameAdContainer = null;
    /**
     * Kept so onFinishClearCache can cancel an image download that is still pending.
     */
    private ImageRequest mMediaRequest;
    private VolleySingleton mSingleton;
    /**
     * Holds the successful bid of the latest bid round and is null until one arrives. Its token
     * drives bidLoad, and it receives the win or loss notice. While it is null, neither happens.
     */
    private BidResponsed responsed;

    public MintegralC2SNativeAdapter(RelativeLayout rootView, Context ctx, AdInfo adInfo, AdCallback adCallback, AdLoadOptions adLoadOptions) {
        super(rootView, ctx, adInfo, adCallback, adLoadOptions);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Mintegral C2S Native ad ";
        logging.LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // ctx is cast to Activity here and throughout, so every entry point expects an Activity
        // context.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Cancelling through Volley keeps the response listener from running, so no
                    // container is built after cleanup.
                    if (mMediaRequest != null) {
                        mMediaRequest.cancel();
                    }
                    if (mMBNativeHandler != null) {
                        // The handler is released and then detached from mNativeAdListener, so
                        // later SDK events no longer reach this adapter.
                        mMBNativeHandler.bidRelease();
                    }

                    if (mMBNativeHandler != null) {
                        mMBNativeHandler.setAdListener(null);
                    }
                }
            });
        }
    }

    @Override
    public boolean isPreLoadBid() {
        return true;
    }

    @Override
    public BidRequest preLoadBid() {
        log(" preLoadBid");
        // adIdVals is split on commas and needs at least three entries: "a,b,c" gives unit id "c",
        // while "a,b" makes this round return null without bidding.
        String[] adIdArr = adPlatConfig.adIdVals.split(",");
        if (adIdArr.length < 3) {
            return null;
        }
        mUnitid = adIdArr[2];
        if (TextUtils.isEmpty(mUnitid)) {
            return null;
        }
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            // When the SDK is not yet initialised, this call only starts initialisation and
            // returns null; a later round can bid once init has finished.
            if (!MintegralSdkManager.getInstance().isInit()) {
                MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
                return null;
            }

            // A new round drops the previous response, so a failed or rejected bid leaves none.
            responsed = null;
            BidManager bidManager = new BidManager("", mUnitid);
            bidManager.setBidListener(new BidListennning() {
                @Override
                public void onFailed(String msg) {
                    log("onFailed msg " + msg);
                    // A failed bid is reported as price 0, and responsed stays null, so no load or
                    // notice follows.
                    notifyBidPrice(0);
                }

                @Override
                public void onSuccessed(BidResponsed bidResponsed) {
                    log("onSuccessed bidResponsed " + bidResponsed);
                    // A response counts only when it has both a bid token and a price; otherwise
                    // it is reported as price 0.
                    if (bidResponsed == null
                            || TextUtils.isEmpty(bidResponsed.getBidToken())
                            || TextUtils.isEmpty(bidResponsed.getPrice())) {
                        notifyBidPrice(0);
                    } else {
                        // The price string is divided by 1000 before reporting: "1500" is reported
                        // as 1.5.
                        double priceDouble = Double.parseDouble(bidResponsed.getPrice());
                        double price = priceDouble / 1000;
                        // Stored before notifyBidPrice, so the response is in place when the
                        // auction result or startRequestAd reads it.
                        responsed = bidResponsed;
                        notifyBidPrice(price);
                    }
                }
            });
            bidManager.bid();
            // An empty BidRequest tells the caller a bid is in flight; the price comes later
            // through the listener.
            return new BidRequest();
        }
        return null;
    }

    @Override
    public void receiveBidResult(boolean isWin, double winPrice, String reason, Map<String, Object> ext) {
        // The base class handles the result first; this adapter adds a notice only when it holds a
        // response.
        super.receiveBidResult(isWin, winPrice, reason, ext);
        if (responsed == null) {
            return;
        }
        if (isWin) {
            responsed.sendWinNotice(ctx);
        } else {
            // Every loss is sent with the bidPriceNotHighest code, whatever reason was passed in.
            responsed.sendLossNotice(ctx, BidLossCode.bidPriceNotHighest());
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // Uses the same three-entry layout as preLoadBid, and fails early when the app id or unit
        // id is empty.
        String[] adIdArr = adPlatConfig.adIdVals.split(",");
        if (adIdArr.length < 3) {
            return false;
        }
        final String appId = adIdArr[0];
        final String appKey = adIdArr[1];
        final String unitid = adIdArr[2];
        log(" unitid: " + unitid);
        if (TextUtils.isEmpty(appId)
                || TextUtils.isEmpty(unitid)) {
            return false;
        }
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Requests a single ad with video allowed for the unit.
                    Map<String, Object> properties = MBBidNativeHandler.getNativeProperties("", unitid);
                    properties.put("ad_num", 1);
                    properties.put("videoSupport", true);
                    mMBNativeHandler = new MBBidNativeHandler(properties, ctx);
                    mMBNativeHandler.setAdListener(mNativeAdListener);
                    // Without a stored bid response the handler is created and listened to, but no
                    // load is issued.
                    if (mMBNativeHandler != null && responsed != null) {
                        mMBNativeHandler.bidLoad(responsed.getBidToken());
                    }
                }
            });
            // True only means the load was posted to the UI thread; success or failure arrives
            // through mNativeAdListener.
            return true;
        }
        return false;
    }


    @Override
    public void startShowAd(final nativegame.NativeGameAdContainer.AdLimitSize natGameAdLimitSize) {
        log(" startShowAd ");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // All three must exist, which holds only after onAdLoaded and the image
                    // response have both succeeded.
                    if (mMBNativeHandler != null
                            && campaign != null
                            && natGameAdContainer != null) {
                        natGameAdContainer.render((Activity) ctx, natGameAdLimitSize, new nativegame.NativeGameAdContainer.NativeGameAdRenderCallback() {
                            @Override
                            public void close() {
                                log(" close ");
                                // Closing tears down the request and handler before reporting the
                                // close.
                                MintegralC2SNativeAdapter.this.onFinishClearCache();
                                notifyCloseAd();
                            }

                            @Override
                            public void onRenderSuccess(nativegame.NativeGameAdContainer.Builder builder) {
                                // The rendered layout is registered with the handler for the
                                // current campaign.
                                mMBNativeHandler.registerView(natGameAdContainer.builder.getNativeAdLayout(), campaign);
                            }

                            @Override
                            public void onRenderFailure() {
                                log(" onRenderFailure ");
                                notifyShowAdError(-999, " onRenderFailure ");
                            }
                        }, rootView);
                    }
                }
            });
        }
    }


    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> list, int i) {
            log("onAdLoaded");
            // A load that arrives after the timeout is treated as a failure, just like an empty
            // list.
            if (list == null || list.isEmpty() || isTimeOut) {
                log("素材加载错误");
                notifyRequestAdFail( -999, "素材加载错误");
                return;
            }

            campaign = list.get(0);
            // The app name becomes the title view, so a campaign without one is rejected.
            if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                log("素材加载错误");
                notifyRequestAdFail(-999,"素材加载错误");
                return;
            }
            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                notifyRequestAdFail(-999, "url is null");
                return;
            }

            String title = campaign.getAppName();
            String desc = campaign.getAppDesc();
            // Falls back to "look" when the campaign gives no call-to-action text.
            String action = campaign.getAdCall() == null ? "look" : campaign.getAdCall();
            if (mMBNativeHandler != null) {
                String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }

            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }

            final TextView titleView = new TextView(ctx);
            titleView.setText(title);
            TextView actionView = new TextView(ctx);
            actionView.setText(action);
            // The image is requested as a square 15% of screen width in RGB_565: on a
            // 1080-pixel-wide screen that is 162 by 162.
            mSingleton = VolleySingleton.getInstance(UserApp.curApp());
            if (mSingleton != null) {
                // 创建一个请求 imageview的请求
                mMediaRequest = new ImageRequest(campaign.getImageUrl(), new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        log(" onResponse " + bitmap);
                        // These checks are repeated because the download finishes later, after a
                        // timeout, teardown or finished Activity may have happened.
                        if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing() || bitmap == null || campaign == null) {
                            notifyRequestAdFail(-999, " error ");
                            return;
                        }

                        ImageView imageView = new ImageView(ctx);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setImageBitmap(bitmap);

                        MBAdChoice mbAdChoice = new MBAdChoice(ctx);
                        mbAdChoice.setCampaign(campaign);

                        // The description view is left null when the campaign has no description.
                        TextView descView = null;
                        if (!TextUtils.isEmpty(desc)) {
                            descView = new TextView(ctx);
                            descView.setText(desc);
                        }

                        RelativeLayout nativeAdLayout = new RelativeLayout(ctx);
                        natGameAdContainer = new nativegame.NativeGameAdContainer.Builder()
                                .setNativeAdLayout(nativeAdLayout)
                                .setTitleView(titleView)
                                .setImageView(imageView)
                                .setDescView(descView)
                                .setActionView(actionView)
                                .setDelayAddCloseButton(true)
                                .build();

                        // Success is reported only after the container exists, so startShowAd has
                        // something to render.
                        notifyRequestAdSuccess();
                    }
                }, (int) (ScreenUtil.getScreenWidth(ctx) * 0.15), (int) (ScreenUtil.getScreenWidth(ctx) * 0.15), ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        log(" error " + error);
                        notifyRequestAdFail(-999,"onRenderFail");
                    }
                }) {
                    @Override
                    public String getBizName() {
                        return "";
                    }
                };
                mSingleton.addToRequestQueue(mMediaRequest);
            } else {
                // Without a Volley instance the image cannot be fetched, so the load fails.
                notifyRequestAdFail( -999,"onRenderFail");
            }
        }

        @Override
        public void onAdLoadError(String s) {
            log("onAdLoadError: " + s);
            // SDK load errors are passed through with the generic -999 code and the SDK message.
            notifyRequestAdFail( -999, s);
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
        }

        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            // The SDK's impression callback, not rendering, is what counts as the ad being shown.
            notifyShowAd();
        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            // Frame loads are only logged.
            log("onAdFramesLoaded");
        }
    };
}
