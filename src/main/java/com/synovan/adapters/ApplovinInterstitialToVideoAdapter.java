/*
 * Shows an AppLovin interstitial through the rewarded-video callbacks. startRequestAd takes the
 * first comma-separated id as the zone, starts SDK init through ApplovinSdkHelper, and on init
 * success calls loadAd. loadAd registers show callbacks for that zone and requests the next ad,
 * whose load listener stores the ad and reports success or failure once per load. startShowAd
 * renders the stored ad on the UI thread. Display arms canReportVideoComplete, so hiding the ad
 * reports completion and reward only for a shown ad, and always reports close.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;

import adcore.AdapterBase;
import adconfig.AdCallback;
import adconfig.AdPlatConfig2;
import adtrack.AdEventListener;
import logging.LogUtil;

public class ApplovinInterstitialToVideoAdapter extends AdapterBase {
    public static final int ADPLAT_ID = 243;
    public static final String TAG = "------Applovin Inters To Video ";

    // volatile修饰boolean值,使写入后直接写会内存中,立即可见
    private volatile boolean canReportVideoComplete = false;

    /**
     * Set only by adReceived and dropped by onFinishClearCache; startShowAd renders this object.
     */
    private AppLovinAd interstitialAd;
    private boolean loaded;
    /**
     * Gate so that only the first of adReceived or failedToReceiveAd is forwarded for a load;
     * loadAd and each show clear it again.
     */
    private boolean mIsCallBack = false;

    public ApplovinInterstitialToVideoAdapter(Context context, AdPlatConfig2 adPlatConfig,
                                              AdCallback adCallback,
                                              AdEventListener adapterListener) {
        super(context, adPlatConfig, adCallback, adapterListener);
    }

    private void loadAd(final String pid) {
        log("loadAd");
        mIsCallBack = false;
        // Show callbacks are keyed by the zone id, so they must be registered before the ad is
        // rendered; loadAd registers them before requesting.
        ApplovinSdkHelper.getInstance().addShowListener(pid, new ApplovinSdkHelper.AdShowListener() {
            @Override
            public void adClicked(AppLovinAd ad) {
                log("adClicked:" + ad.getZoneId());
                notifyClickAd();
            }

            @Override
            public void adDisplayed(AppLovinAd ad) {
                canReportVideoComplete = true;
                log("adDisplayed:" + ad.getZoneId());
                notifyVideoStarted();
            }

            @Override
            public void adHidden(AppLovinAd ad) {
                log("adHidden:" + ad.getZoneId());
                // Example: if the dialog is hidden without adDisplayed having fired, the flag
                // stays false from startShowAd, and only notifyCloseVideoAd runs.
                if (canReportVideoComplete) {
                    notifyVideoCompleted();
                    notifyVideoRewarded("");
                }
                notifyCloseVideoAd();
            }
        });

        ApplovinSdkHelper.getInstance().getApplovinSdk(ctx).getAdService().loadNextAdForZoneId(pid,
                new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd appLovinAd) {
                        // Extra load callbacks after the first are dropped, so the base adapter
                        // sees one result per request.
                        if (mIsCallBack) return;
                        mIsCallBack = true;
                        loaded = true;
                        log("加载成功:" + appLovinAd.getZoneId());
                        interstitialAd = appLovinAd;
                        log("interstitialAd : " + interstitialAd);
                        notifyRequestAdSuccess();
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode) {
                        if (mIsCallBack) return;
                        mIsCallBack = true;
                        log("加载失败");
                        notifyRequestAdFail(errorCode, "");
                    }
                });
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

    @Override
    public boolean isLoaded() {
        // Both must hold, and startRequestAd clears loaded, so an ad from an earlier round does
        // not count until a new one is received.
        return interstitialAd != null && loaded;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        loaded = false;
    }

    @Override
    public void requestTimeOut() {
        log(" requestTimeOut");
        finish();
    }

    @Override
    public boolean startRequestAd() {
        // Cleared first so isLoaded stays false while this request is pending.
        loaded = false;
        // Only the first entry is used, so "a,b" gives pid "a"; an empty config yields one empty
        // element, which the isEmpty check rejects.
        String[] idVals = adPlatConfig.adIdVals.split(",");
        if (idVals.length < 1) return false;
        String pid = idVals[0];
        log("广告开始 pid : " + pid);
        if (TextUtils.isEmpty(pid)) return false;
        // When the helper reports no init at request time, nothing is loaded and the request fails
        // right away.
        if (!ApplovinSdkHelper.getInstance().InitAtRequest()) {
            return false;
        }

        ApplovinSdkHelper.getInstance().initSDK(ctx, "", new SdkInitCallbacks.InitListener() {
            @Override
            public void onInitSucceed(Object result) {
                // ctx is cast to Activity, so the adapter needs an Activity context; loading is
                // skipped if that Activity is finishing by the time init returns.
                if (ctx == null || ((Activity) ctx).isFinishing()) return;
                log("onInitSucceed");
                loadAd(pid);
            }

            @Override
            public void onInitFail(Object result) {

            }
        });

        // True only means the request was started; the result arrives later through
        // notifyRequestAdSuccess or notifyRequestAdFail.
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reset before rendering so only an adDisplayed from this show can arm
                    // completion reporting.
                    canReportVideoComplete = false;
                    if (interstitialAd != null && loaded) {
                        log("startShowAd interstitialAd : " + interstitialAd);
                        ApplovinSdkHelper.getInstance().getDialog(ctx).showAndRender(interstitialAd);
                        // Clears the load gate after a show, so the next load's callback is
                        // forwarded.
                        mIsCallBack = false;
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }
}
