/*
 * Loads and shows a rewarded video through a static API in which every call is keyed by placement
 * id. startRequestAd reads the app id and placement id and starts SDK init; on success loadVideo
 * registers the shared listener and starts the load. The listener turns SDK callbacks into notify
 * calls and limits show errors to one per load. mPid is set in startRequestAd and read by
 * isLoaded, startShowAd and onFinishClearCache, so those calls act on whatever placement was
 * requested last.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import adcore.AdSdkInitializer;
import adcore.AdapterBase;
import adconfig.AdCallback;
import adconfig.AdPlatConfig2;
import adtrack.AdEventListener;
import com.maticoo.sdk.ad.video.RewardedVideoAd;
import com.maticoo.sdk.ad.video.RewardedVideoListener;
import com.zmaticoo.sdk.base.common.MaticooIds;
import com.zmaticoo.sdk.flow.model.ComponentError;
import logging.LogUtil;

public class ZMaticooRewardedVideoAdapter extends AdapterBase {
    private static final String TAG = "------ZMaticoo Video ";
    public static final int ADPLAT_ID = 258;

    private String mPid;
    /**
     * Limits show-error reporting to one per load; it is cleared in loadVideo.
     */
    private boolean isReportShowError = false;

    public ZMaticooRewardedVideoAdapter(Context context, AdPlatConfig2 adPlatConfig, AdCallback adCallback, AdEventListener adEventListener) {
        super(context, adPlatConfig, adCallback, adEventListener);
    }

    @Override
    public boolean isLoaded() {
        return RewardedVideoAd.isReady(mPid);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // The placement's ad is destroyed before its listener is removed.
        RewardedVideoAd.destroy(mPid);
        // The listener is detached from the placement and kept, so a later loadVideo registers it
        // again.
        RewardedVideoAd.setAdListener(mPid, null);
    }

    @Override
    public boolean startRequestAd() {
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        log("startRequestAd ");
        // "app1,pid1" gives appId "app1" and placement "pid1"; with fewer than two fields the
        // method returns false before init.
        String[] ids = adPlatConfig.adIdVals.split(",");
        if (ids.length < 2) {
            log("参数配置错误 ");
            return false;
        }
        String appId = ids[0];
        mPid = ids[1];
        // The load starts only after the SDK init succeeds. An init failure is reported as a
        // request failure, so true means the request was started, not that an ad loaded.
        AdSdkInitializer.getInstance().initSDK(ctx, appId, new SdkInitCallbacks.InitListener() {
            @Override
            public void onInitSucceed(Object o) {
                loadVideo();
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, String.valueOf(o));
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread; if the ad is not ready, nothing is
                // shown and no error is reported.
                if (isLoaded()) {
                    RewardedVideoAd.showAd(mPid);
                }

            }
        });
    }

    private void loadVideo() {
        log("loadVideo ");
        // The listener is registered before loadAd so that load callbacks reach it.
        RewardedVideoAd.setAdListener(mPid, mRewardedVideoListener);
        RewardedVideoAd.loadAd(mPid);
        // Cleared at each load so that the next show can report one failure.
        isReportShowError = false;
    }

    private RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener() {

        // Reward and completion are reported together here, because onRewardedVideoAdCompleted
        // does nothing.
        public void onRewardedVideoAdRewarded(MaticooIds maticooLoadInfo) {
            log("onRewardedVideoAdRewarded ");
            notifyVideoRewarded("");
            notifyVideoCompleted();
        }

        @Override
        public void onRewardedVideoAdLoadSuccess(MaticooIds maticooIds) {
            log("onRewardedVideoAdLoadSuccess ");
            notifyRequestAdSuccess();
        }

        @Override
        public void onRewardedVideoAdLoadFailed(MaticooIds maticooIds, ComponentError error) {
            // The message is built only for the log; a null error is reported as -999 with an
            // empty message.
            String msg = "";
            if (error != null) {
                msg += "errcode: " + error.getErrorCode() + " errMsg: " + error.getMessage();
            }

            log("onRewardedVideoAdLoadFailed " + msg);
            if (error == null) {
                notifyRequestAdFail(-999, "");
                return;
            }
            notifyRequestAdFail(error.getErrorCode(), error.getMessage());
        }

        @Override
        public void onRewardedVideoAdShowed(MaticooIds maticooIds) {
        }


        @Override
        public void onRewardedVideoAdShowFailed(MaticooIds loadInfo, ComponentError error) {
            log("onRewardedVideoAdShowFailed ");
            // Only the first show failure after a load is reported; any later ones are only
            // logged.
            if (isReportShowError) {
                return;
            }
            isReportShowError = true;
            notifyShowAdError(error.getErrorCode(), error.getMessage());
        }


        @Override
        public void onRewardedVideoAdClicked(MaticooIds maticooIds) {
            log("onRewardedVideoAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onRewardedVideoAdClosed(MaticooIds maticooIds) {
            log("onRewardedVideoAdClosed ");
            // The close is reported on the main thread 150 ms after the callback, not inside it.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    notifyCloseVideoAd();
                }
            }, 150);

        }

        @Override
        public void onRewardedVideoAdStarted(MaticooIds maticooIds) {
            log("onRewardedVideoAdStarted ");
            notifyVideoStarted();
        }

        @Override
        public void onRewardedVideoAdCompleted(MaticooIds maticooIds) {
        }

    };


    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }


    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }

}
