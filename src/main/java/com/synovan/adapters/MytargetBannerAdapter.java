/*
 * Shows a 320x50 myTarget banner through BaseBannerAdapter. startRequestAd validates the slot id,
 * makes sure the shared SDK is initialized, then builds a MyTargetView with refresh off and starts
 * loading it. The listener reports load, no-ad, click and show to the base class. startShowAd
 * later adds that same view, centered, to the container, and onFinishClearCache detaches and
 * destroys it.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.my.target.ads.MyTargetView;
import com.my.target.common.models.IAdLoadingError;

import adconfig.AdCallback;
import adconfig.AdPlatConfig;
import adcore.AdSdkManager;
import adcore.BaseBannerAdapter;
import addelegate.AdPlatParams;
import adutil.LogUtil;

@Keep
public class MytargetBannerAdapter extends BaseBannerAdapter {
    public static final int ADPLAT_ID = 726;//Mytarget
    private MyTargetView adView;

    public MytargetBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig,
                                 AdCallback adCallback, AdPlatParams adPlatParams) {
        super(viewGroup, context, adPlatConfig, adCallback, adPlatParams);
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Mytarget Banner ";
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public boolean startRequestAd() {
        log("广告开始");
        // Only the second comma-separated value is used, as the slot id. It must be a decimal
        // integer, or Integer.parseInt throws NumberFormatException below.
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
        // If the SDK is not initialized yet, initialization is started with no callback and this
        // request returns false. The view is built only on a call made after init has finished.
        if (!AdSdkManager.getInstance().isInit()) {
            AdSdkManager.getInstance().initSDK(ctx, "", null);
            return false;
        }
        adView = new MyTargetView(ctx);
        adView.setSlotId(Integer.parseInt(mPid));
        adView.setAdSize(MyTargetView.AdSize.ADSIZE_320x50);
        adView.setRefreshAd(false);
        // The listener is set before load(), so onLoad or onNoAd for this load reaches it.
        adView.setListener(listener);
        adView.load();
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // adView is null before any started request and after onFinishClearCache, and in
                // that case nothing is added to the container.
                if (adView != null) {
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    addAdView(adView, layoutParams);
                }
            }
        });
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (listener != null) {
            listener = null;
        }
        // The view is taken out of rootView and its listener is cleared before destroy, so a
        // torn-down view neither stays on screen nor reports events.
        if (rootView != null && adView != null) {
            rootView.removeView(adView);
        }
        if (adView != null) {
            adView.setListener(null);
            adView.destroy();
            adView = null;
        }
    }

    public MyTargetView.MyTargetViewListener listener = new MyTargetView.MyTargetViewListener() {
        @Override
        public void onLoad(@NonNull MyTargetView myTargetView) {
            // A load that completes after onFinishClearCache finds adView null, and success is not
            // reported.
            if (adView == null) {
                return;
            }
            log("onLoad");
            notifyRequestAdSuccess();
        }

        @Override
        public void onNoAd(@NonNull IAdLoadingError iAdLoadingError, @NonNull MyTargetView myTargetView) {
            log("onError:" + iAdLoadingError.getMessage());
            notifyRequestAdFail(iAdLoadingError.getCode(), iAdLoadingError.getMessage());
        }


        @Override
        public void onClick(@NonNull MyTargetView myTargetView) {
            log("onClick");
            notifyClickAd();
        }

        @Override
        public void onShow(@NonNull MyTargetView myTargetView) {
            log("onShow");
            notifyShowAd();
        }
    };
}
