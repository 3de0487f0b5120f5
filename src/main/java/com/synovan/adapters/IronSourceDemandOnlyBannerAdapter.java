/*
 * Loads an IronSource demand-only banner for one configured instance and attaches it to the root
 * view on request. startRequestAd reads the app key and instance id from the config and starts SDK
 * initialization on its first call. Once the SDK is initialized, it destroys the banner instance
 * recorded in the shared Plat647Sdk singleton, records the new instance, and queues creation and
 * loading on the UI thread. The listener turns SDK callbacks into the base class notify calls.
 * onFinishClearCache removes and releases the layout.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerLayout;
import com.ironsource.mediationsdk.demandOnly.ISDemandOnlyBannerListener;
import com.ironsource.mediationsdk.logger.IronSourceError;

import adcore.BaseBannerAdapter;
import adconfig.AdCallback;
import adconfig.AdPlatConfig;
import adtrack.AdPlatParams;
import logging.LogUtil;

public class IronSourceDemandOnlyBannerAdapter extends BaseBannerAdapter {
    public static final int ADPLAT_ID = 647;//平台ID
    public ISDemandOnlyBannerLayout bannerView;
    private static final String INSTANCE_ID = "instance_id";
    private String mInstanceID;
    private String appKey;

    public IronSourceDemandOnlyBannerAdapter(ViewGroup rootView, Context context, AdPlatConfig adPlatConfig, AdCallback adCallback, AdPlatParams params) {
        super(rootView, context, adPlatConfig, adCallback, params);
    }

    @Override
    public boolean startRequestAd() {
        // adIdVals holds "appKey,instanceId": "abc,7" gives appKey "abc" and instance "7", and any
        // further entries are ignored.
        String[] adIds = adPlatConfig.adIdVals.split(",");
        if (adIds.length < 2) {
            return false;
        }
        appKey = adIds[0];
        mInstanceID = adIds[1];
        log("广告开始 pid : " + mInstanceID + ", appKey : " + appKey);
        // split keeps leading empty entries, so ",7" passes the length check but is rejected here
        // with an empty appKey.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(mInstanceID)) {
            return false;
        }
        // ctx is cast to Activity here and in every SDK call below, so it must be an Activity.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            // An uninitialized SDK only starts initialization and fails this request; a later
            // request proceeds once isInit reports true.
            if (!Plat647Sdk.getInstance().isInit()) {
                Plat647Sdk.getInstance().initSDK(ctx, appKey, null);
                return false;
            }

            // The singleton tracks one banner instance at a time, so the previous instance is
            // destroyed before the new id replaces it, even when both ids are equal.
            String lastInstanceID = Plat647Sdk.getInstance().getBannerInstanceId();
            if (lastInstanceID != null) {
                IronSource.destroyISDemandOnlyBanner(lastInstanceID);
            }
            Plat647Sdk.getInstance().setBannerInstanceId(mInstanceID);

            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    load();
                }
            });
            // True means the load was queued on the UI thread; success or failure arrives later
            // through the listener.
            return true;
        }
        return false;
    }

    @Override
    public boolean canShowOrCacheLoad() {
        return false;
    }

    /**
     * Creates a standard-size banner layout, attaches the shared listener and loads the instance
     * id stored by startRequestAd.
     */
    private void load(){
        bannerView = IronSource.createBannerForDemandOnly((Activity) ctx, ISBannerSize.BANNER);
        bannerView.setBannerDemandOnlyListener(isDemandOnlyBannerListener);
        if (bannerView != null) {
            log("开始加载");
            IronSource.loadISDemandOnlyBanner((Activity) ctx, bannerView, mInstanceID);
        }
    }

    @Override
    public void startShowAd() {
        log(" startShowAd ");
        // Only attaches a layout that load created; the show notification comes from
        // onBannerAdShown, not from here.
        if (ctx != null && !((Activity) ctx).isFinishing()) {
            ((Activity) ctx).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bannerView != null) {
                        addAdView(bannerView);
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        IronSource.onPause((Activity) ctx);
    }

    @Override
    public void onResume() {
        IronSource.onResume((Activity)ctx);
    }

    /**
     * Detaches the layout from rootView, clears its children and listener, and drops the
     * reference, so startShowAd does nothing until the next load.
     */
    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (this.isDemandOnlyBannerListener != null) {
            this.isDemandOnlyBannerListener = null;
        }
        if (this.bannerView != null) {
            if (this.rootView != null) {
                this.rootView.removeView(this.bannerView);
            }
            this.bannerView.removeAllViews();
            this.bannerView.setBannerDemandOnlyListener(null);
            this.bannerView = null;
        }
    }

    /**
     * Load success and failure, show and click are forwarded to the base class, with failures
     * carrying the SDK error code and message; leaving the application is only logged.
     */
    public ISDemandOnlyBannerListener isDemandOnlyBannerListener = new ISDemandOnlyBannerListener() {
        @Override
        public void onBannerAdLoaded(String instanceId) {
            log("instanceId :" + mInstanceID);
            notifyRequestAdSuccess();
        }

        @Override
        public void onBannerAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
            String error = "onBannerAdLoadFailed:" + instanceId + " error:" + ironSourceError.getErrorMessage() + " ErrorCode：" + ironSourceError.getErrorCode();
            log(error);
            notifyRequestAdFail(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
        }

        @Override
        public void onBannerAdShown(String instanceId) {
            log("onBannerAdShown :" +  instanceId);
            notifyShowAd();
        }

        @Override
        public void onBannerAdClicked(String instanceId) {
            log("onBannerAdClicked :" + instanceId);
            notifyClickAd();
        }
        @Override
        public void onBannerAdLeftApplication(String instanceId) {
            log("onBannerAdLeftApplication :" + instanceId);
        }
    };

    private void log(String info) {
        LogUtil.LogDByDebug(adPlatConfig.platId + "------Ironsource  Banner " + info);
    }

}
