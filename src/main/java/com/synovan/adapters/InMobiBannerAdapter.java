/*
 * Loads one 320x50 dp InMobi banner and reports its events to the base banner adapter through the
 * notify methods. startRequestAd reads an app key and a numeric placement id from the config. If
 * the SDK is not yet initialized, it starts initialization and fails this request. Otherwise it
 * builds the banner and its RelativeLayout container on the UI thread and calls load. In bidding
 * mode a load succeeds only with a positive bid, reported as bid/1000. The show notification
 * depends on two volatile flags, because the impression callback can arrive before or after
 * startShowAd.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

import adcore.BaseBannerAdapter;
import adcore.InMobiInitManager;
import adconfig.AdCallback;
import adconfig.AdPlatConfig;
import adtrack.AdPlatParams;
import logging.LogUtil;

/**
 * Inmobi 广告适配器
 */

public class InMobiBannerAdapter extends BaseBannerAdapter {

    // 广告平台的ID号
    public static final int ADPLAT_ID = 106;
    // c2s广告平台的ID号
    public static final int ADPLAT_C2S_ID = 850;

    /**
     * Created on the UI thread by startRequestAd and destroyed and cleared in onFinishClearCache;
     * pause and resume act on it only while it is non-null.
     */
    private InMobiBanner mBanner;
    /**
     * Second comma-separated config value, parsed as a long placement id.
     */
    private Long mPid;
    /**
     * Wraps the banner and is what startShowAd attaches through addAdView; it stays null until the
     * request runnable has run.
     */
    private RelativeLayout adContainer;

    public InMobiBannerAdapter(ViewGroup viewGroup, Context context,
                                AdPlatConfig adPlatConfig, AdCallback adCallback, AdPlatParams adParams) {
        super(viewGroup, context, adPlatConfig, adCallback, adParams);
    }

    /**
     * Set when an impression arrives before startShowAd, so the show notification is sent later
     * from startShowAd.
     */
    private volatile boolean isNotifyShow = false;
    /**
     * Set by startShowAd and read by onAdImpression to decide whether to notify the show at once
     * or defer it.
     */
    private volatile boolean startShowBannerAd = false;

    /**
     * The tag carries the config platId and whether the adapter is in bidding mode, so C2S and
     * normal banner logs can be told apart.
     */
    private void log(String msg) {
        String tag;
        if (isBidding()) {
            tag = adPlatConfig.platId + "------Inmobi C2S Banner ";
        } else {
            tag = adPlatConfig.platId + "------Inmobi Banner ";
        }

        LogUtil.LogDByDebug(tag + msg);
    }

    /**
     * Banner 广告事件回调
     */
    private BannerAdEventListener bannerAdListener = new BannerAdEventListener() {
        @Override
        public void onAdDisplayed(InMobiBanner inMobiBanner) {
            log("onAdDisplayed");
        }

        @Override
        public void onAdDismissed(InMobiBanner inMobiBanner) {
            log("onAdDismissed");
            notifyCloseAd();
        }

        @Override
        public void onAdClicked(@NonNull InMobiBanner inMobiBanner, Map<Object, Object> map) {
            log("onAdClicked");
            notifyClickAd();
        }
        @Override
        public void onAdImpression(@NonNull InMobiBanner inMobiBanner) {
            // If the show was already started, the impression is reported now. Otherwise it is
            // only recorded, and startShowAd reports it once the container is attached, so the
            // show is reported after the view is added in both orders.
            log("onAdImpression startShowBannerAd " + startShowBannerAd);
            if (startShowBannerAd) {
                notifyShowAd();
            } else {
                isNotifyShow = true;
            }
        }

        @Override
        public void onAdFetchSuccessful(@NonNull InMobiBanner banner, @NonNull AdMetaInfo adMetaInfo) {
            // The bid is logged divided by 1000, the same scale used for the bidding eCPM below.
            log(" onAdFetchSuccessful " + (adMetaInfo != null ?
                    adMetaInfo.getBid() / 1000d : ""));

        }

        @Override
        public void onAdFetchFailed(@NonNull InMobiBanner banner, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            log(" onAdFetchFailed inMobiAdRequestStatus " + inMobiAdRequestStatus.getMessage());

        }

        @Override
        public void onAdLoadSucceeded(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo) {
            // A load that finishes after the request has timed out is dropped, with no success or
            // failure notification.
            if (isTimeOut) {
                return;
            }
            // ctx is cast to Activity, so the adapter expects an Activity context; a finishing
            // activity also drops the result.
            if (ctx == null || ((Activity) ctx).isFinishing()) {
                return;
            }
            log("onAdLoadSucceeded");

            // 上报广告创意ID
            if (adMetaInfo != null) {
                String creativeId = adMetaInfo.getCreativeID();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }

            // Bidding needs a positive price: a bid of 2500 gives an eCPM of 2.5. A bid of 0, or
            // missing meta info, leaves ecpm at -1 and is reported as failure -999.
            if (isBidding()) {
                double ecpm = -1;
                if (adMetaInfo != null) {
                    double bid = adMetaInfo.getBid();
                    if (bid > 0) {
                        ecpm = bid / 1000d;
                    }
                }
                if (ecpm > 0) {
                    log("ecpm:" + ecpm);
                    notifyRequestAdSuccess(ecpm);
                } else {
                    notifyRequestAdFail(-999, "bidding price null");
                }
            } else {
                notifyRequestAdSuccess();
            }

        }

        @Override
        public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
            log("onAdLoadFailed: " + inMobiAdRequestStatus.getMessage());
            // The failure code is the enum ordinal of the status code, so it depends on the order
            // in which the enum is declared.
            int  statusCode = inMobiAdRequestStatus.getStatusCode().ordinal();
            notifyRequestAdFail(statusCode, inMobiAdRequestStatus.getMessage());
        }

        @Override
        public void onUserLeftApplication(InMobiBanner inMobiBanner) {
            log("onUserLeftApplication");
        }
    };

    @Override
    public void onFinishClearCache() {
        if (bannerAdListener != null) {
            bannerAdListener = null;
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
            adContainer = null;
        }
        if (mBanner != null) {
            mBanner.destroy();
            mBanner = null;
        }
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 50 dp gives 137.5 + 0.5 = 138 px, and 320 dp
     * gives exactly 880 px.
     */
    private int dp2px(int dipValue) {
        float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }


    @Override
    public void onPause() {
        if(mBanner != null){
            mBanner.pause();
        }
    }

    @Override
    public void onResume() {
        if(mBanner != null){
            mBanner.resume();
        }
    }

    /**
     * 请求广告
     */
    @Override
    public boolean startRequestAd() {
        // adIdVals is expected as "appKey,placementId"; with fewer than two parts the request is
        // refused. A non-numeric second part makes Long.parseLong throw NumberFormatException.
        String[] idVals = adPlatConfig.adIdVals.split(",");

        if (idVals.length < 2) {
            return false;
        }

        String appKey = idVals[0];
        mPid = Long.parseLong(idVals[1]);
        log("pid : " + mPid);
        if (TextUtils.isEmpty(appKey) || mPid == null
                || ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // The first request only starts SDK initialization and reports false; a later request goes
        // ahead once the init manager reports it is initialized.
        if (!InMobiInitManager.getInstance().isInit()) {
            InMobiInitManager.getInstance().initSDK(ctx, appKey, null);
            return false;
        }

        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {
                mBanner = new InMobiBanner(ctx, mPid);
                // Auto refresh is off, so each load shows a single creative until the next
                // request.
                mBanner.setEnableAutoRefresh(false);
                mBanner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);//关闭广告切换动画
                if(bannerAdListener != null){
                    mBanner.setListener(bannerAdListener);
                }
                adContainer = new RelativeLayout(ctx);
                // The same 320x50 dp centered params are set on the container and used when the
                // banner is added to it.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dp2px(320), dp2px(50));
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                adContainer.setLayoutParams(layoutParams);
                if(mBanner != null) {
                    adContainer.addView(mBanner, layoutParams);
                    if(mBanner != null){
                        //广告请求  处理回调
                        mBanner.load();
                    }
                }

            }
        });
        // true only means the load was scheduled; the result arrives later through
        // bannerAdListener.
        return true;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd startShowBannerAd " + startShowBannerAd);
        // The flag is set before the activity check, so an impression that arrives later is
        // reported directly even if this show returns early.
        startShowBannerAd = true;
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        ((Activity) ctx).runOnUiThread(new Runnable() {
            public void run() {
                // The container is null if the request runnable has not run yet or the cache was
                // cleared; in that case nothing is attached and no deferred show is sent.
                if (adContainer != null) {
                    addAdView(adContainer);
                    if (isNotifyShow) {
                        notifyShowAd();
                    }
                }
            }
        });
    }


}
