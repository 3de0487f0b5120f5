/*
 * Loads and shows a myTarget rewarded ad as an AdapterBase video. startRequestAd checks the slot
 * id and the Activity, asks AdSdkManager to initialize, and on success swaps in a new RewardedAd
 * and loads it. The listener sets adLoaded on load and maps the SDK events to the base class.
 * Display counts as the video start, the reward as completion plus reward, and dismiss as close.
 * startShowAd shows the ad only while isLoaded() holds.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.my.target.ads.Reward;
import com.my.target.ads.RewardedAd;
import com.my.target.common.models.IAdLoadingError;

import adconfig.AdCallback;
import adconfig.AdPlatConfig2;
import adcore.AdSdkManager;
import adcore.AdapterBase;
import addelegate.AdEventListener;
import adutil.LogUtil;

@Keep
public class MytargetVideoAdapter extends AdapterBase {
    public static final int ADPLAT_ID = 726;//Mytarget

    /**
     * Replaced on each init success; null before the first request and after onFinishClearCache.
     */
    private RewardedAd rewardedAd;
    // Set by onLoad, so isLoaded() is true only once the current ad has loaded.
    private boolean adLoaded;

    public MytargetVideoAdapter(Context context, AdPlatConfig2 adPlatConfig, AdCallback adCallback,
                                AdEventListener adEventListener) {
        super(context, adPlatConfig, adCallback, adEventListener);
    }


    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Mytarget Video ";
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // Only the second comma-separated value is read; for "x,123" the slot id is "123". It must
        // be a decimal integer, or Integer.parseInt throws.
        String[] adStrs = adPlatConfig.adIdVals.split(",");
        if (adStrs.length < 2) {
            return false;
        }
        String mPid = adStrs[1];
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        //context不能为空，且context必须为Activity
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        AdSdkManager.getInstance().initSDK(ctx, "", new SdkInitCallbacks.InitListener() {
            @Override
            public void onInitSucceed(Object o) {
                // Init finishes asynchronously, so the Activity may be finishing by now and is
                // checked again.
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                if (rewardedAd != null) {
                    rewardedAd.destroy();
                    rewardedAd = null;
                }
                // Reset alongside the new RewardedAd, so a finished earlier load cannot make the
                // new ad look ready.
                adLoaded = false;
                log("mpid：" + mPid);
                rewardedAd = new RewardedAd(Integer.parseInt(mPid), ctx);
                //устанавливаем слушатель событий
                rewardedAd.setListener(listener);
                rewardedAd.load();
            }

            @Override
            public void onInitFail(Object o) {
                // An init failure becomes a request failure with code -999 and the callback
                // object's string form.
                notifyRequestAdFail(-999, String.valueOf(o));
            }
        });
        // True only means init was started; the load result comes through the listener.
        return true;
    }

    @Override
    public boolean isLoaded() {
        return rewardedAd != null && adLoaded;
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
                // Checked on the UI thread, since onFinishClearCache may have cleared the ad after
                // startShowAd was called.
                if (isLoaded()) {
                    rewardedAd.show();
                }
            }
        });
    }


    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (rewardedAd != null) {
            rewardedAd.destroy();
            // With the field null, isLoaded() is false regardless of adLoaded until a new request
            // succeeds.
            rewardedAd = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    public RewardedAd.RewardedAdListener listener = new RewardedAd.RewardedAdListener() {
        @Override
        public void onLoad(@NonNull RewardedAd ad) {
            log("onLoad");
            adLoaded = true;
            notifyRequestAdSuccess();
        }

        @Override
        public void onNoAd(@NonNull IAdLoadingError error, @NonNull RewardedAd ad) {
            log("onNoAd:" + error.getMessage());
            notifyRequestAdFail(error.getCode(), error.getMessage());
        }

        @Override
        public void onClick(@NonNull RewardedAd ad) {
            log("onClick");
            notifyClickAd();
        }

        @Override
        public void onDismiss(@NonNull RewardedAd ad) {
            log("onDismiss");
            notifyCloseVideoAd();
        }

        @Override
        public void onReward(@NonNull Reward reward, @NonNull RewardedAd ad) {
            //получить вознаграждение
            log("onReward");
            // Completion is signalled just before the reward, which receives an empty string; the
            // Reward object is not read.
            notifyVideoCompleted();
            notifyVideoRewarded("");
        }

        @Override
        public void onDisplay(@NonNull RewardedAd ad) {
            log("onDisplay");
            // Display is reported as the video start; no separate show notification is sent.
            notifyVideoStarted();
        }

        @Override
        public void onFailedToShow(@NonNull RewardedAd ad) {
            log("onFailedToShow");
            // A show failure is reported with code -999 and an empty message.
            notifyShowAdError(-999, "");
        }
    };

}
