/*
 * Adapts a native ad handler (MBNativeHandler) into a banner slot. startRequestAd parses the
 * comma-separated config and either starts SDK init or, once the SDK is ready, loads one campaign
 * on the UI thread. The listener builds a NativeBannerView from the first campaign and reports
 * success only after that view renders. startShowAd then registers the view with the handler and
 * adds it to the container, and does nothing until a load has set the handler, view and campaign.
 * The isloaded and isShowed flags are shared by the request, the callbacks and cache clearing:
 * isloaded answers isLoaded, and isShowed decides whether onFinishClearCache releases the handler.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.Frame;
import com.mbridge.msdk.out.MBNativeHandler;
import com.mbridge.msdk.out.NativeListener;
import com.mbridge.msdk.widget.MBAdChoice;

import java.util.List;
import java.util.Map;

import adconfig.AdCallback;
import adconfig.AdPlatConfig;
import adcore.BaseNativeBannerAdapter;
import adcore.MintegralSdkManager;
import adlistener.AdTrackListener;
import adutils.LogUtil;
import nativegame.NativeBannerView;

public class MintegralNativeBannerAdapter3 extends BaseNativeBannerAdapter
//mintegral
{

    public final static int ADPLAT_ID = 821;//平台id号

    /**
     * adIdVals is split on commas into appid, appkey and unitid at these indexes, and at least
     * ONLINE_CONFIG_SIZE parts are required.
     */
    private static final int ONLINE_CONFIG_APPID = 0;

    private static final int ONLINE_CONFIG_APPKEY = 1;

    private static final int ONLINE_CONFIG_SIZE = 3;

    private static final int ONLINE_CONFIG_UNITID = 2;

    private nativegame.NativeBannerView mNativeBannerView;

    private MBNativeHandler mMBNativeHandler;

    private static final String TAG = "------Mintegral Native Banner ";

    /**
     * First campaign from the last load; startShowAd needs it, together with the handler and the
     * view, before it can register anything.
     */
    private Campaign campaign;

    public MintegralNativeBannerAdapter3(ViewGroup viewGroup, Context context, AdPlatConfig adzConfig, AdCallback adCallback,
                                         AdTrackListener adTrackListener) {
        super(viewGroup, context, adzConfig, adCallback, adTrackListener);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // Both flags are reset, so isLoaded returns false and onFinishClearCache releases nothing
        // until the new ad renders and logs an impression.
        isloaded = false;
        isShowed = false;

        // Example: "a,b,c" gives appid a, appkey b and unitid c, while "a,b" has only two parts
        // and fails. Only appid and unitid are checked for emptiness.
        String[] adIdVals = adPlatConfig.adIdVals.split(",");
        if (adIdVals.length < ONLINE_CONFIG_SIZE) return false;
        String appid = adIdVals[ONLINE_CONFIG_APPID];
        String appkey = adIdVals[ONLINE_CONFIG_APPKEY];
        String unitid = adIdVals[ONLINE_CONFIG_UNITID];

        log(" unitid: " + unitid);

        if (TextUtils.isEmpty(appid) || TextUtils.isEmpty(unitid)) {
            return false;
        }

        // ctx is cast to Activity here and in later calls to runOnUiThread, so the adapter needs
        // an Activity context.
        if (ctx == null || ((Activity) ctx).isFinishing())
            return false;

        // The SDK is initialized first; the ad is requested on a later call
        if (!MintegralSdkManager.getInstance().isInit()) {
            // The whole adIdVals string goes to the SDK manager, and false is returned even though
            // init has been started.
            MintegralSdkManager.getInstance().initSDK(ctx, adPlatConfig.adIdVals, null);
            return false;
        } else {
            loadBannerAd(unitid);
        }

        return true;
    }

    private void loadBannerAd(final String unitid) {
        log("loadBannerAd");
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> properties = MBNativeHandler.getNativeProperties("", unitid);
                // Asks for a single ad; onAdLoaded only ever reads index 0 of the returned list.
                properties.put("ad_num", 1);
                properties.put("videoSupport", true);
                mMBNativeHandler = new MBNativeHandler(properties, ctx);
                mMBNativeHandler.setAdListener(mNativeAdListener);
                mMBNativeHandler.load();
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        // Release happens only after onLoggingImpression has set isShowed, so a loaded but unshown
        // ad keeps its handler. Nulling the handler makes startShowAd do nothing until a new
        // request loads.
        if (mMBNativeHandler != null && isShowed) {
            mMBNativeHandler.release();
            mMBNativeHandler.setAdListener(null);
            mMBNativeHandler = null;
            isShowed = false;
            notifyCloseAd();
        }

    }

    @Override
    public void startShowAd() {
        if (mMBNativeHandler != null && mNativeBannerView != null && campaign != null) {

            // The view is registered with the campaign before it is added, centred and full width,
            // to the container.
            mMBNativeHandler.registerView(mNativeBannerView, campaign);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            addAdView(mNativeBannerView, layoutParams);
        }
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut 请求超时");
        if (mNativeBannerView != null) {
            // The base class isTimeOut flag also makes both load callbacks ignore results that
            // arrive after this point.
            mNativeBannerView.setTimeOut();
        }

    }

    private boolean isloaded = false;

    private boolean isShowed = false;

    @Override
    public boolean isLoaded() {
        return isloaded;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
    }

    private NativeListener.NativeAdListener mNativeAdListener = new NativeListener.NativeAdListener() {
        @Override
        public void onAdLoaded(final List<Campaign> list, int i) {
            log("onAdLoaded");

            // isTimeOut is checked here and again before the view is built, so a load that
            // finishes after the timeout reports nothing.
            if (!isTimeOut) {
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }

                if (list == null || list.isEmpty()) {
                    log("素材加载错误");
                    notifyRequestAdFail(-999, "素材加载错误");
                    return;
                }

                // Only the first campaign is used; a null campaign or an empty app name fails the
                // request with code -999.
                campaign = list.get(0);
                if (campaign == null || TextUtils.isEmpty(campaign.getAppName())) {
                    log("素材加载错误");
                    notifyRequestAdFail(-999, "素材加载错误");
                    return;
                }

                if (TextUtils.isEmpty(campaign.getImageUrl())) {
                    notifyRequestAdFail(-999, "url is null");
                } else {
                    String title = campaign.getAppName();
                    String desc = campaign.getAppDesc();
                    // A null call-to-action falls back to a fixed label, while an empty one is
                    // kept as it is.
                    String ctaText = campaign.getAdCall() == null ? "look over now" : campaign.getAdCall();

                    // The ad-choice view is bound to the same campaign and passed to the banner as
                    // its options view.
                    MBAdChoice adChoice = new MBAdChoice(ctx);
                    adChoice.setCampaign(campaign);

                    if (!isTimeOut) {
                        if (ctx != null && !((Activity) ctx).isFinishing()) {

                            NativeBannerView.Builder builder = new NativeBannerView.Builder();

                            // A new view is built on every load and replaces the one from any
                            // earlier load.
                            mNativeBannerView = builder.setRenderType(0)
                                    .setNativeAdLayout(new RelativeLayout(ctx))
                                    .setTitle(title)
                                    .setMediaUrl(campaign.getImageUrl())
                                    .setDesc(desc)
                                    .setCtaText(ctaText)
                                    .setAdOptionsView(adChoice)
                                    .setBannerType(((AdPlatConfig)adzConfig).bannerType)
                                    .build(ctx);

                            mNativeBannerView.render(new NativeBannerView.RenderListener() {
                                @Override
                                public void onRenderSuccess(NativeBannerView view) {
                                    log("onRenderSuccess");
                                    // isloaded is set only after the success notification, so
                                    // isLoaded still returns false while that notification runs.
                                    notifyRequestAdSuccess();
                                    isloaded = true;
                                }

                                @Override
                                public void onRenderFail(String message) {
                                    log("onRenderFail: " + message);
                                    // A render failure leaves isloaded false, so the ad never
                                    // reports as loaded.
                                    notifyRequestAdFail(-999, message);
                                }
                            });

                        }
                    }
                }
            }
        }

        @Override
        public void onAdLoadError(String s) {
            log("onAdLoadError: " + s);
            // Errors that arrive after a timeout, or while the Activity is finishing, are dropped
            // without a notification.
            if (!isTimeOut) {
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                notifyRequestAdFail(-999, s);
            }
        }

        @Override
        public void onAdClick(Campaign campaign) {
            log("onAdClick");
            notifyClickAd();
            if (mNativeBannerView != null) {
                // After each click the banner is collapsed through collasp.
                mNativeBannerView.collasp();
            }

        }

        @Override
        public void onAdFramesLoaded(List<Frame> list) {
            log("onAdFramesLoaded");

        }

        @Override
        public void onLoggingImpression(int i) {
            log("onLoggingImpression");
            // Setting isShowed here is what later lets onFinishClearCache release the handler.
            notifyShowAd();
            isShowed = true;
        }
    };

    private void log(String msg) {
        // Each log line is prefixed with platId and TAG.
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
