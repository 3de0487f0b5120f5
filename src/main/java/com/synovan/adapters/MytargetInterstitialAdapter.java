/*
 * Loads and shows a myTarget interstitial through BaseInterstitialAdapter. startRequestAd checks
 * the slot id and the Activity, then asks AdSdkManager to initialize. On success it replaces any
 * previous InterstitialAd with a new one and loads it. The listener sets adLoaded and forwards
 * load, no-ad, click, display, dismiss and show-failure events to the base class. startShowAd
 * shows the ad only while isLoaded() holds.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.my.target.ads.InterstitialAd;
import com.my.target.common.models.IAdLoadingError;

import adconfig.AdCallback;
import adconfig.AdPlatformConfig;
import adcore.AdSdkManager;
import adcore.BaseInterstitialAdapter;
import addelegate.AdRequestParams;
import adutil.LogUtil;

@Keep
public class MytargetInterstitialAdapter extends BaseInterstitialAdapter {
    public static final int ADPLAT_ID = 726;//Mytarget
    private InterstitialAd interstitialAd;
    // Set by onLoad, so isLoaded() is true only once the current ad has loaded.
    private boolean adLoaded;

    public MytargetInterstitialAdapter(Context context, AdPlatformConfig adPlatformConfig, AdCallback adCallback, AdRequestParams adRequestParams) {
        super(context, adPlatformConfig, adCallback, adRequestParams);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Mytarget Inter ";
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // For adIdVals "x,123" the slot id is "123" and the first value is not read. The slot id
        // must be a decimal integer, since Integer.parseInt throws on anything else.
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
                // Init completes asynchronously, so the Activity is checked again before an ad is
                // created.
                if (ctx == null || ((Activity) ctx).isFinishing()) {
                    return;
                }
                if (interstitialAd != null) {
                    interstitialAd.destroy();
                    interstitialAd = null;
                }
                // Cleared together with the ad swap, so isLoaded() stays false until onLoad fires
                // for the new ad.
                adLoaded = false;
                log("mpid：" + mPid);
                interstitialAd = new InterstitialAd(Integer.parseInt(mPid), ctx);
                //устанавливаем слушатель событий
                interstitialAd.setListener(listener);
                interstitialAd.load();
            }

            @Override
            public void onInitFail(Object o) {
                // An init failure is reported as a request failure with code -999 and the callback
                // object's string form as the message.
                notifyRequestAdFail(-999, String.valueOf(o));
            }
        });
        // True only means init was started; the load result arrives later through the listener.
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
                // Checked again on the UI thread, because the ad may have been cleared between the
                // call and this runnable.
                if (isLoaded()){
                    interstitialAd.show();
                }
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null && adLoaded;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (interstitialAd != null) {
            interstitialAd.destroy();
            // Nulling the ad makes isLoaded() false whatever value adLoaded still holds.
            interstitialAd = null;
        }
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        finish();
    }

    public InterstitialAd.InterstitialAdListener listener = new InterstitialAd.InterstitialAdListener() {
        @Override
        public void onLoad(@NonNull InterstitialAd ad) {
            log("onLoad");
            adLoaded = true;
            notifyRequestAdSuccess();
        }

        @Override
        public void onNoAd(@NonNull IAdLoadingError error, @NonNull InterstitialAd ad) {
            log("onNoAd:" + error.getMessage());
            notifyRequestAdFail(error.getCode(), error.getMessage());
        }

        @Override
        public void onClick(@NonNull InterstitialAd ad) {
            log("onClick");
            notifyClickAd();
        }

        @Override
        public void onDismiss(@NonNull InterstitialAd ad) {
            log("onDismiss");
            notifyCloseAd();
        }

        @Override
        public void onVideoCompleted(@NonNull InterstitialAd ad) {
            log("onVideoCompleted");
        }

        @Override
        public void onDisplay(@NonNull InterstitialAd ad) {
            log("onDisplay");
            notifyShowAd();
        }

        @Override
        public void onFailedToShow(@NonNull InterstitialAd ad) {
            log("onFailedToShow ");
            // A show failure is reported with code -999 and an empty message.
            notifyShowAdError(-999, "");
        }
    };

}
