/*
 * Loads and shows one AdMob rewarded ad for the mediation base class, turning the SDK's callbacks
 * into the base class's notify and report calls. startRequestAd takes the first configured id and
 * initialises the SDK through AdmobSdkManager. It then loads on the UI thread, and the result
 * arrives in mRewardedAdLoadCallback, which stores the ad, records its load time and attaches
 * paid-event and full-screen listeners. isLoaded combines the loaded flag with a one-hour age
 * limit, and startShowAd shows the stored ad. Most callbacks compare the sub placement id from the
 * response info with mPid and send extra reports for that sub id when the two differ.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.adv.core.AdsManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import adcore.AdapterBase;
import adcore.AdmobSdkManager;
import adconfig.AdCallback;
import adconfig.AdPlatConfig2;
import adtrack.AdEventListener;
import logging.AdRevenueReporter;
import logging.LogUtil;
import logging.TradPlusNetworkUtil;
import reporting.ReportManager;
import app.channel.PriceUtil;

public class AdmobRewardedAdapter extends AdapterBase {

    public static final int ADPLAT_ID = 108;//平台id号
    /**
     * The ad handed over by the last successful load; startShowAd does nothing while it is null.
     */
    private RewardedAd mVideoAd = null;
    /**
     * Set on a successful load and cleared when a request starts, a load fails or the ad is shown,
     * so isLoaded never reports an ad that has already been opened.
     */
    private boolean loaded = false;
    /**
     * Revenue in currency units from the latest accepted paid event, reset to 0 when a request
     * starts; getSDKPrice exposes it only for certain rules.
     */
    private double ecpm;
    /**
     * Load time in epoch seconds; 0 means the ad has no age limit, which onAdLoaded uses for
     * responses served by a mediated network other than the main AdMob adapter.
     */
    private long mVideoLoadedTime = 0; //视频缓存时间
    /**
     * Mediation adapter class name from the response info; it decides which price and show-failure
     * reporting path is taken.
     */
    private String mVideoLoadName = ""; // 加载缓存的源名称
    private String mPid;
    private RewardItem item;
    /**
     * Guards onAdClicked so only the first click per request is reported; startRequestAd resets
     * it.
     */
    private boolean isClick=false;
    /**
     * Age limit in seconds (3600), compared against seconds and not milliseconds.
     */
    private static long ONE_HOUR_TIME = 1 * 60 * 60;

    public AdmobRewardedAdapter(Context context, AdPlatConfig2 adPlatConfig, AdCallback adCallback, AdEventListener eventListener) {
        super(context, adPlatConfig, adCallback, eventListener);
    }

    private void log(String msg) {
    }


    private AdRequest getRequest() {
        return AdmobManager.getInstance().getRequestWithBundle(ctx,null,adzConfig,mPid);
    }
    /**
     * Compares the age of the cached ad in seconds with ONE_HOUR_TIME. Example: loaded at 1000 s
     * and now 4700 s gives 3700 > 3600, so the ad counts as expired; with mVideoLoadedTime at 0
     * the check always passes.
     */
    private boolean isReadyShow(){
        long currentTime = System.currentTimeMillis() / 1000;
        long time = currentTime - mVideoLoadedTime;

        LogUtil.LogE("isLoaded time : " + time);
        if (mVideoLoadedTime != 0 && time > ONE_HOUR_TIME) {
            LogUtil.LogE("isLoaded over time  ");
            return false;
        }
        return true;
    }
    // 是否需要返回真实价格
    private boolean needReturnRealPrice() {
        // Only reqOpzRule values 777 and 168 return true; any other rule makes getSDKPrice report
        // 0.
        int rule = adzConfig.reqOpzRule;
        if (rule == 777 || rule == 168) {
            return true;
        }
        return false;
    }

    @Override
    public double getSDKPrice() {
        // ecpm is only set from a paid event, so before one arrives this returns 0 even for those
        // rules.
        return needReturnRealPrice() ? ecpm : 0;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        // The flag alone is not enough: an ad loaded more than an hour ago is reported as not
        // loaded.
        return loaded && isReadyShow();
    }

    @Override
    public boolean isCanReportWFUserValueGroup() {
        return false;
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        // Drops the references, so the stored ad can no longer be shown from this adapter.
        if(mVideoAd!=null) mVideoAd=null;
        if(mRewardedAdLoadCallback!=null) mRewardedAdLoadCallback=null;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public int getMediationType() {
        return 1;
    }

    @Override
    public void requestTimeOut() {
        log("requestTimeOut");
        // A timeout is handled by finish() from the base class, with no extra clean-up here.
        finish();
    }


    @Override
    public boolean startRequestAd() {

        log("广告开始");
        // Only the first comma-separated id is used. Splitting an empty string yields one empty
        // element, so that case is rejected by the isEmpty check below rather than by the length
        // check.
        String[] adids = adPlatConfig.adIdVals.split(",");
        if (adids.length < 1) {
            return false;
        }
        // The previous request's state is reset before the id is validated, so even a rejected
        // request clears the loaded flag, the click flag and the price.
        loaded = false;
        isClick=false;
        mPid = adids[0];
        ecpm=0;
        log("pid : " + mPid);
        if (TextUtils.isEmpty(mPid)) {
            return false;
        }
        // ctx must be an Activity; the cast here and in the callbacks would throw for any other
        // Context.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // Returning true only means loading was scheduled. The result arrives through
        // mRewardedAdLoadCallback. An init failure is reported as a request failure.
        AdmobSdkManager.getInstance().initSDK(ctx, "", new SdkInitCallbacks.InitListener() {
            @Override
            public void onInitSucceed(Object result) {
                ((Activity) ctx).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        log("loadVideo");

                        // The activity may have finished while the SDK was initialising, so it is
                        // checked again before loading.
                        if (ctx == null || ((Activity) ctx).isFinishing()) {
                            return;
                        }
                        // Clears the creative id that ReportManager keeps for this placement;
                        // onPaidEvent reads it back for responses not served by the main AdMob
                        // adapter.
                        ReportManager.getInstance().cleanCreativeId(mPid);
                        RewardedAd.load(ctx, mPid, getRequest(),
                                mRewardedAdLoadCallback);
                        // setRotaRequestTime and reportUnionRequest run right after the load is
                        // issued, before its outcome is known.
                        setRotaRequestTime();
                        reportUnionRequest();
                    }
                });
            }

            @Override
            public void onInitFail(Object reason) {
                notifyRequestAdFail(-999, String.valueOf(reason));
            }
        });
        return true;
    }


    @Override
    public void startShowAd() {

        // A finished activity or a missing stored ad ends silently, with no show-error
        // notification.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        log("startShowAd");
        ((Activity) ctx).runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {

                        if(mVideoAd!=null){
                            // Computed once per show and captured by the reward listener below, so
                            // both reports use the same sub id.
                            String subPid = AdmobSdkManager.getInstance().getSubAdmobPid(mVideoAd.getResponseInfo());

                            if (!TextUtils.isEmpty(subPid)&&!subPid.equals(mPid)) {
                                ReportManager.getInstance().postShowTimeOut(subPid,mPid);


                            }
                            mVideoAd.show((Activity) ctx, new OnUserEarnedRewardListener() {
                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                                    // The reward is notified before completion; both fire only
                                    // from the reward callback, so a video closed early triggers
                                    // neither.
                                    log("onUserEarnedReward:" + rewardItem.getType() + rewardItem.getAmount());
                                    notifyVideoRewarded(""); // 奖励播放完成
                                    notifyVideoCompleted(); // 视频播放完成

                                    if (!TextUtils.isEmpty(subPid)&&!subPid.equals(mPid)) {
                                        ReportManager.getInstance().reportVideoCompleted(subPid, mPid);


                                    }



                                }
                            });
                        }
                    }
                });


    }

    /**
     * Shared by every load started from startRequestAd; the listeners it installs read mPid and
     * mVideoLoadName when they fire, so they see the values current at that time.
     */
    private RewardedAdLoadCallback mRewardedAdLoadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onAdLoaded(@NonNull final RewardedAd rewardedAd) {
            log("RewardedVideoLoaded");
            loaded = true;
            mVideoAd = rewardedAd;
            // When the response info is null, the class name and creative id keep the values from
            // an earlier load.
            if(mVideoAd.getResponseInfo()!=null){
                mVideoLoadName = mVideoAd.getResponseInfo().getMediationAdapterClassName();
                String creativeId = mVideoAd.getResponseInfo().getResponseId();
                log("creativeId:" + creativeId);
                setCreativeId(creativeId);
            }


            log(" Loaded name : " + mVideoLoadName);
            // For a response from another mediated network, reporting stays off and the load time
            // is set to 0, so the ad never expires in isReadyShow.
            if(!TradPlusNetworkUtil.isAdmobMainClassName(mVideoLoadName)){
                canReportData=false;
                mVideoLoadedTime = 0;

            }else {
                // A main AdMob response may still come from a different sub placement; only when
                // the sub id is empty or equals mPid is the request reported as this adapter's
                // own.
                String subPid = AdmobSdkManager.getInstance().getSubAdmobPid(mVideoAd.getResponseInfo());

                if (!TextUtils.isEmpty(subPid)&&!subPid.equals(mPid)) {
                    canReportData=false;

                }else {
                    canReportData=true;
                    reportRequestAd();
                }

                // Only main AdMob responses get a timestamp and so the one-hour limit.
                mVideoLoadedTime = System.currentTimeMillis() / 1000; //记录缓存时的时间戳

            }


            // When the request was not reported above, a fixed value of 0.002 is reported instead,
            // but only if getContainMainResponse returns RESPONSE.
            if (!canReportData){
                AdmobManager.MainResponse admobContainMainResponse = AdmobManager.getInstance()
                        .getContainMainResponse(mVideoAd.getResponseInfo(),mPid);
                if (admobContainMainResponse==AdmobManager.MainResponse.RESPONSE){
                    reportRequestAd(0.002);
                }
            }

            // Sent for every loaded response, whether or not it was reported above.
            AdmobManager.getInstance().reportSubAdmobRequest(mVideoAd.getResponseInfo()
                    ,mPid);


            notifyRequestAdSuccess();

            mVideoAd.setOnPaidEventListener(new OnPaidEventListener() {
                @Override
                public void onPaidEvent(@NonNull AdValue adValue) {
                    LogUtil.LogE(" onPaidEvent mVideoAd adValue.getValueMicros() : " + adValue.getValueMicros());
                    // Micros to units: 1500000 micros gives 1.5.
                    double value = adValue.getValueMicros() / 1000000d;
                    AdRevenueReporter.AdRevenueData data=new AdRevenueReporter.AdRevenueData(value,adPlatConfig.platId,adzConfig.adzCode,mVideoLoadName);
                    data.setPrecisionType(adValue.getPrecisionType());
                    data.setRotaMessage(adzConfig.setId,adzConfig.flowGroupId,adzConfig.rotaId);
                    data.setSecond_price_max(getMaxSecondPrice());
                    data.setSecond_price_backup(getMaxSecondPriceBackUp());
                    // Main AdMob responses use the creativeId field for both ids; other networks
                    // use the id ReportManager holds for mPid.
                    if (TradPlusNetworkUtil.isAdmobMainClassName(mVideoLoadName)){
                        data.setCreativeIdPrimary(creativeId);
                        data.setCreativeIdSdk(creativeId);
                    }else {
                        data.setCreativeIdSdk( ReportManager.getInstance()
                                .getCreativeId(mPid));
                    }
                    // Events rejected by the price filter, or with a non-positive value, stop here
                    // and leave ecpm and all price reports unchanged.
                    boolean needReportAdmobRevenue = AdRevenueReporter.getInstance()
                            .canReportAdmobPurchase(data,adzConfig.priceFilterMap);
                    if (!needReportAdmobRevenue){
                        return;
                    }
                    if(adValue.getValueMicros()<=0){
                        return;
                    }
                    ecpm=value;
                    // The user value group price is saved only when the request is not bidding.
                    if (!isBidding()){
                        saveUserValueGroupPrice(value);
                    }
                    AdsManager.getInstance().ecpmCallBack(adzConfig.adzType,
                            adValue.getValueMicros() / 1000000d);

                    // The price string sent below is built from the raw micros value, not the
                    // converted one.
                    String priceStr=  PriceUtil.toStr(adValue.getValueMicros());


                    // Routes the price. A main response from a different sub id goes to that sub
                    // id, and any other main response goes to reportAdvPrice. Other networks go to
                    // the current show id for this adzId, or are saved against the adzId when no
                    // show id exists yet.
                    if (TradPlusNetworkUtil.isAdmobMainClassName(mVideoLoadName)){
                        String subPid = AdmobSdkManager.getInstance().getSubAdmobPid(mVideoAd.getResponseInfo());

                        if (!TextUtils.isEmpty(subPid)&&!subPid.equals(mPid)) {
                            ReportManager.getInstance().reportPrice(subPid,priceStr,mPid);

                        }else {
                            reportAdvPrice(priceStr,1);
                        }

                    }else {
                        String showId = ReportManager.getInstance().getShowIdValue(adzConfig.adzId);
                        if (!TextUtils.isEmpty(showId)){
                            ReportManager.getInstance().reportPrice(showId,priceStr,mPid);
                        }else {
                            ReportManager.getInstance().saveShowPrice(adzConfig.adzId,priceStr);
                        }
                    }


                    // Runs for every accepted event, after whichever route above was taken.
                    reportUnionAdvPrice(priceStr);
                }
            });

            item=mVideoAd.getRewardItem();
            mVideoAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    log("onAdClicked");
                    // Later clicks on the same ad are ignored until startRequestAd resets isClick.
                    if (!isClick) {
                        notifyClickAd();

                        String subPid = AdmobSdkManager.getInstance().getSubAdmobPid(mVideoAd.getResponseInfo());

                        if (!TextUtils.isEmpty(subPid)&&!subPid.equals(mPid)) {
                            ReportManager.getInstance().reportClickAd( subPid,creativeId,mPid);


                        }


                        isClick = true;
                    }
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    log("onRewardedAdClosed");

                    // The close is always notified; the sub id report below is only extra.
                    notifyCloseVideoAd(); // 视频被 页面点击了关闭按钮

                    String subPid = AdmobSdkManager.getInstance().getSubAdmobPid(mVideoAd.getResponseInfo());

                    if (!TextUtils.isEmpty(subPid)&&!subPid.equals(mPid)) {
                        ReportManager.getInstance().reportCloseAd(subPid,mPid);


                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    log("onRewardedAdFailedToShow:" + adError.getCode());
                    // Stays false for other mediated networks and for a different sub placement,
                    // so only a show failure of the main placement itself is flagged.
                    boolean isShowFailMainPlat = false;
                    if (TradPlusNetworkUtil.isAdmobMainClassName(mVideoLoadName)){

                        String subPid = AdmobSdkManager.getInstance().getSubAdmobPid(mVideoAd.getResponseInfo());

                        if (!TextUtils.isEmpty(subPid)&&!subPid.equals(mPid)) {
                            ReportManager.getInstance().reportShowAdAdError(subPid,adError.getCode()
                                    ,adError.getMessage(),mPid);
                        }else {
                            isShowFailMainPlat=true;
                        }
                    }
                    // The close is notified before the error, and the flag is set first so it is
                    // already in place when notifyShowAdError runs.
                    notifyCloseVideoAd();
                    setShowFailMainPlat(isShowFailMainPlat);
                    notifyShowAdError(adError.getCode(),adError.getMessage());
                }

                @Override
                public void onAdImpression() {
                    log("onAdImpression");

                }

                @Override
                public void onAdShowedFullScreenContent() {
                    log("onRewardedAdOpened");
                    // Cleared on open so the same ad is not offered again through isLoaded.
                    loaded = false;
                    notifyVideoStarted(); //开始播放

                    String subPid = AdmobSdkManager.getInstance().getSubAdmobPid(mVideoAd.getResponseInfo());


                    if (!TextUtils.isEmpty(subPid)&&!subPid.equals(mPid)) {
                        ReportManager.getInstance().reportShowAd(subPid,creativeId,mPid);


                    }

                }
            });
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // A failed load still counts as this adapter's own request: reporting is switched on
            // and the request is reported before the failure is notified.
            loaded = false;
            canReportData=true;
            reportRequestAd();
            AdmobManager.getInstance().reportSubAdmobRequest(loadAdError.getResponseInfo()
                    ,mPid);

            log("RewardedVideoAdFailedToLoad = " + loadAdError.getCode());
            notifyRequestAdFail(loadAdError.getCode(), loadAdError.getMessage());
        }
    };


}
