/*
 * Requests one Mintegral native ad, downloads its main image with Volley and packs title, image,
 * optional description and call-to-action text into a NativeGameAdContainer that is later rendered
 * on screen. startRequestAd reads appId, appKey and unitId from the comma-separated config and
 * either starts SDK initialisation or calls loadNatGameAd, which builds an MBNativeHandler on the
 * UI thread with mNativeAdListener attached. onAdLoaded checks the first campaign and queues the
 * image request, and only its successful response builds the container and reports request
 * success. startShowAd renders that container and ties its layout to the campaign in the handler.
 * Closing or onFinishClearCache destroys the container and cancels any pending image request.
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
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

import adcore.MintegralSdkManager;
import adcore.NativeAdapterBase;
import adconfig.AdCallback;
import adconfig.AdInfo;
import adtrack.AdLoadOptions;
import logging.LogUtil;
import nativegame.NativeGameAdContainer;
import app.channel.ScreenUtil;

/**
 * Mintegral原生广告
 */

public class MintegralNativeAdapter extends NativeAdapterBase {
    // 渠道商id
    public static final int ADPLAT_ID = 821;
    /**
     * Joined after adPlatConfig.platId in log, so each line starts with the platform id.
     */
    private static final String TAG = "------Mintegral Native ad ";
    /**
     * Positions inside the comma-separated adIdVals; ONLINE_CONFIG_SIZE is the minimum count, e.g.
     * "a,b,c" gives appId a, appKey b, unitId c.
     */
    private static final int ONLINE_CONFIG_APPID = 0;
    private static final int ONLINE_CONFIG_APPKEY = 1;
    private static final int ONLINE_CONFIG_UNITID = 2;
    private static final int ONLINE_CONFIG_SIZE = 3;

    /**
     * A new handler is created on each load; startShowAd needs it later to register the rendered
     * view.
     */
    private MBNativeHandler mMBNativeHandler;
    /**
     * First campaign of the latest load, read by the image callback and again at show time.
     */
    private Campaign campaign;
    /**
     * Stays null until the image download succeeds, and startShowAd renders nothing while it is
     * null.
     */
    private NativeGameAdContainer natGameAdContainer = null;

    private VolleySingleton mSingleton;
    /**
     * Kept so onFinishClearCache can cancel a download that is still running.
     */
    private ImageRequest mMediaRequest;


    public MintegralNativeAdapter(RelativeLayout rootView, Context ctx, AdInfo adinfo, AdCallback adCallback, AdLoadOptions adLoadParams) {
        super(rootView, ctx, adinfo, adCallback, adLoadParams);
    }

    @Override
    public void onFinishClearCache() {
        // ctx is assumed to be an Activity; cleanup is skipped once it is finishing.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (natGameAdContainer != null) {
                    natGameAdContainer.destory();
                }

                if (mMediaRequest != null) {
                    mMediaRequest.cancel();
                }
            }
        });
    }

    /**
     * 开始请求广告，SDK未初始化时先执行初始化
     */
    @Override
    public boolean startRequestAd() {
        log(" 广告开始 ");
        // Fewer than three values fails at once, e.g. "app1,key1" has only two.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < ONLINE_CONFIG_SIZE) {
            return false;
        }

        final String appId = adIdVals[ONLINE_CONFIG_APPID];
        final String appKey = adIdVals[ONLINE_CONFIG_APPKEY];
        final String unitid = adIdVals[ONLINE_CONFIG_UNITID];

        log(" unitid: " + unitid);
        // Only appId and unitId must be non-empty; appKey is not checked here.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitid)) {
            return false;
        }

        // 判断ctx是否为空
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        // sdkInitManager初始化
        if (!MintegralSdkManager.getInstance().isInit()) {
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return false;
        } else {
            loadNatGameAd(unitid);
            return true;
        }
    }

    @Override
    public void startShowAd(final NativeGameAdContainer.AdLimitSize natGameAdLimitSize) {
        log(" startShowAd ");
        if ((ctx == null || ((Activity) ctx).isFinishing())) {
            return;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All three must exist, so showing before both the ad load and the image download
                // have finished does nothing.
                if (mMBNativeHandler != null && campaign != null && natGameAdContainer != null) {
                    natGameAdContainer.render((Activity) ctx, natGameAdLimitSize, new NativeGameAdContainer.NativeGameAdRenderCallback() {
                        @Override
                        public void onRenderSuccess(NativeGameAdContainer.Builder builder) {
                            // Runs only after a successful render, so the handler gets the
                            // laid-out view together with the campaign it belongs to.
                            mMBNativeHandler.registerView(natGameAdContainer.builder.getNativeAdLayout(), campaign);
                        }

                        @Override
                        public void onRenderFailure() {
                            log(" onRenderFailure ");
                            notifyShowAdError(-999, " onRenderFailure ");
                        }

                        @Override
                        public void close() {
                            log(" close ");
                            // Cache is cleared before the close is reported, so the container is
                            // destroyed and any download cancelled first.
                            onFinishClearCache();
                            notifyCloseAd();
                        }
                    }, rootView);
                }
            }
        });
    }

    // 请求模式广告回调
    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(List<Campaign> campaigns, int i) {
            log("onAdLoaded");
            // A null or empty list is reported as failure code -999.
            if (campaigns == null || campaigns.isEmpty()) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }
            // Only the first campaign is used, matching the ad_num of 1 set in loadNatGameAd.
            campaign = campaigns.get(0);
            // The app name becomes the title, so a campaign without one is rejected.
            if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                log("素材加载错误");
                notifyRequestAdFail(-999, "素材加载错误");
                return;
            }

            if (TextUtils.isEmpty(campaign.getImageUrl())) {
                notifyRequestAdFail(-999, "url is null");
                return;
            }
            //原生获取参数
            final String appName = campaign.getAppName();
            final String appDesc = campaign.getAppDesc();
            String calltoAction = campaign.getAdCall();
            // Falls back to "look" when the campaign has no call-to-action text.
            final String actionTxt = calltoAction == null ? "look" : calltoAction;
            // The creative id is recorded before the image download, so it is set even if the
            // download later fails.
            if (mMBNativeHandler != null) {
                String creativeId = mMBNativeHandler.getCreativeIdWithUnitId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }
            if (ctx != null && !((Activity) ctx).isFinishing()) {
                // 创建标题和按钮文字
                final TextView tvTitle = new TextView(ctx);
                tvTitle.setText(appName);
                final TextView tvAction = new TextView(ctx);
                tvAction.setText(actionTxt);

                // 请求素材
                mSingleton = VolleySingleton.getInstance(UserApp.curApp());
                if (mSingleton != null) {
                    // The bitmap is decoded within 15% of the screen width on both sides, e.g. a
                    // 1080 px wide screen gives at most 162 by 162, in RGB_565.
                    mMediaRequest = new ImageRequest(campaign.getImageUrl(), new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            log(" onResponse " + response);
                            // The bitmap is dropped and failure reported if the request already
                            // timed out, the activity is finishing, no bitmap came back or the
                            // campaign was cleared.
                            if (!isTimeOut && ctx != null && !((Activity) ctx).isFinishing() && response != null
                                    && campaign != null) {
                                ImageView imageView = new ImageView(ctx);
                                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                imageView.setImageBitmap(response);

                                // 广告点
                                MBAdChoice mbAdChoice = new MBAdChoice(ctx);
                                mbAdChoice.setCampaign(campaign);

                                // 描述
                                TextView tvDesc = null;
                                // Description is optional; a null view is passed to the builder
                                // when the text is empty.
                                if (!TextUtils.isEmpty(appDesc)) {
                                    tvDesc = new TextView(ctx);
                                    tvDesc.setText(appDesc);
                                }

                                RelativeLayout nativeAdLayout = new RelativeLayout(ctx);

                                natGameAdContainer = new NativeGameAdContainer.Builder()
                                        .setNativeAdLayout(nativeAdLayout)
                                        .setTitleView(tvTitle)
                                        .setImageView(imageView)
                                        .setDescView(tvDesc)
                                        .setActionView(tvAction)
                                        .setDelayAddCloseButton(true)
                                        .build();

                                // Success is reported only after the container exists, which
                                // startShowAd relies on.
                                notifyRequestAdSuccess();
                                return;
                            }
                            notifyRequestAdFail(-999, " error ");
                        }
                    }, (int) (ScreenUtil.getScreenWidth(ctx) * 0.15), (int) (ScreenUtil.getScreenWidth(ctx) * 0.15), ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, new Response.ErrorListener() {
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
                    mSingleton.addToRequestQueue(mMediaRequest);
                } else {
                    notifyRequestAdFail(-999, "onRenderFail");
                }
            }
        }

        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            // The SDK's impression callback, not a successful render, is what counts as the ad
            // being shown.
            notifyShowAd();
        }

        @Override
        public void onAdLoadError(String s) {
            log("onAdLoadError: " + s);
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
    };


    /**
     * 加载模式广告
     */
    private void loadNatGameAd(String unitid) {
        log("loadNatGameAd");

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> properties = MBNativeHandler.getNativeProperties("", unitid);
                // Asks for a single campaign, which is all onAdLoaded reads.
                properties.put("ad_num", 1);
                properties.put("videoSupport", true);

                mMBNativeHandler = new MBNativeHandler(properties, ctx);
                // The listener is attached before load so no load callback is missed.
                mMBNativeHandler.setAdListener(mNativeAdListener);
                mMBNativeHandler.load();
            }
        });
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
