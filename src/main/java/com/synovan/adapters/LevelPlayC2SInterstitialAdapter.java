/*
 * Runs a client-to-server bid for a LevelPlay interstitial and reports its load price, revenue and
 * show events through the shared interstitial base class. startRequestAd initialises the SDK, then
 * either reuses a loaded ad that an earlier timed-out request left in C2SAdCache or starts a fresh
 * load in loadIronAds; both paths end in notifyIronAdLoad, which turns the ad's revenue into a
 * success price or a failure. parseAdInfo maps each callback's network onto a child placement and
 * virtual ids, and these decide whether data and bidding are reported under this platform or
 * through extraReportParameter. startShowAd registers an impression listener before showing, and a
 * flag limits revenue reporting to the first impression callback after each show.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.adv.core.AdsManager;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;
import com.unity3d.mediation.impression.LevelPlayImpressionData;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd;
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener;

import java.util.HashMap;

import adconfig.AdCallback;
import adconfig.AdPlatformConfig;
import adconfig.VirIds;
import adcore.BaseInterstitialAdapter;
import adcore.C2SAdCache;
import adcore.C2SCachedAd;
import adtrack.AdRequestParams;
import bidreport.BiddingReportManager;
import logging.AdRevenueReporter;
import logging.LogUtil;
import logging.TpVirIdManager;
import logging.TradPlusNetworkUtil;
import app.channel.PriceUtil;

public class LevelPlayC2SInterstitialAdapter extends BaseInterstitialAdapter {

    public static final int ADPLAT_C2S_ID = 235;// c2s渠道的渠道id用来区分

    /**
     * Compared case-insensitively in isErrorMetaPrice, so any casing of this network name matches.
     */
    private static final String META_NETWORK = "facebook";

    private LevelPlayInterstitialAd mInterstitialAd;
    /**
     * Second entry of adIdVals; it is also the prefix of the C2SAdCache key and the key for
     * impression listeners and creative-id lookups.
     */
    private String unitId;
    private VirIds mVirIds = null;
    // 设置extra参数做上报不同参数
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    /**
     * Returned by getAdNetworkName, but only the floor-price branch of notifyIronAdLoad assigns
     * it, so it stays empty for other loads.
     */
    private String adNetWorkName = "";

    public LevelPlayC2SInterstitialAdapter(Context context, AdPlatformConfig platformConfig, AdCallback adCallback,
            AdRequestParams adplatParams) {
        super(context, platformConfig, adCallback, adplatParams);
    }

    //非c2s广告网络
    private String childPlacementId;

    /**
     * True only when the network matches META_NETWORK and the revenue is below floorPrice; with
     * floor 0.01, revenue 0.004 from "Facebook" gives true, while the same revenue from any other
     * network gives false.
     */
    private boolean isErrorMetaPrice(String adNetwork, double revenue) {
        if (revenue < floorPrice && META_NETWORK.equalsIgnoreCase(adNetwork)) {
            return true;
        } else {
            return false;
        }
    }

    private void log(String msg) {
        String tag = adPlatConfig.platId + "------Levelplay C2S Inter ";
        LogUtil.LogDByDebug(tag + msg);
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        extraReportParameter.clear();
        // adIdVals is expected as "appKey,unitId"; split drops trailing empty strings, so "key,"
        // yields a single entry and the request is refused.
        String[] idVals = adPlatConfig.adIdVals.split(",");
        if (idVals.length < 2) {
            return false;
        }
        final String appKey = idVals[0];
        unitId = idVals[1];

        log("appkey : " + appKey);
        log("unitId : " + unitId);
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(unitId)) {
            return false;
        }

        // ctx is cast to Activity here and in later methods, so it must be an Activity instance.
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }

        if (Plat647Sdk.getInstance().isDemandMode()){
            return false;
        }

        // Returning true below only means initialisation was started; the load result arrives
        // later through notifyIronAdLoad or onAdLoadFailed.
        Plat647Sdk.getInstance().initIronsourceJhSDK(ctx, appKey, new Plat647Sdk.InitListener() {
            @Override
            public void onInitSuccess() {
                // Initialisation can finish after the activity closed or after the request timed
                // out, so both are checked again before loading.
                if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                    return;
                }
                // Same key that requestC2STimeOut uses to store an unfinished ad, which lets a
                // later request pick it up.
                final String mapKey = unitId + "_" + getPlatAdzCodeAdzTypeKey();

                C2SCachedAd ironsourceAds = C2SAdCache.getIronSourceAds(mapKey);
                // With no cache entry a new load starts; an entry that is still loading, or loaded
                // without an ad, leaves this request without a load of its own.
                if (ironsourceAds == null) {
                    loadIronAds();
                } else {
                    // 存在缓存
                    if (ironsourceAds.isLoadAds() && ironsourceAds.getInterstitialAd() != null) {
                        // The cached ad's start time is copied so timing reports refer to when
                        // that ad was first requested, and the entry is removed so the same
                        // instance is not reused again.
                        log("存在缓存单例ironsourceAds 直接使用");
                        setStartRotaRequestTime(ironsourceAds.getStartRotaRequestTime());
                        C2SAdCache.removeIronSourceAds(mapKey);
                        mInterstitialAd = ironsourceAds.getInterstitialAd();
                        // Callbacks from the cached instance must now reach this adapter's
                        // listener.
                        mInterstitialAd.setListener(levelPlayInterstitialAdListener);
                        final LevelPlayAdInfo levelPlayAdInfo = ironsourceAds.getAdInfo();
                        // Notification is posted to the main looper 500 ms later, so it arrives
                        // after startRequestAd has returned true.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Set as in onAdLoaded, so revenue reports carry this ad's
                                // creative id.
                                setCreativeId(levelPlayAdInfo.getCreativeId());
                                notifyIronAdLoad(levelPlayAdInfo);
                            }
                        }, 500);
                    }
                }
            }
        });

        return true;
    }

    /**
     * Set only when this adapter started its own load, so requestC2STimeOut caches ads it created,
     * not ones taken from the cache.
     */
    private boolean isStartLoad;

    private void loadIronAds() {
        isStartLoad = true;

        LevelPlayInterstitialAd.Config.Builder builder = new LevelPlayInterstitialAd.Config.Builder();
        // The floor is multiplied by 1000 before being passed as a bid floor: a floorPrice of
        // 0.002 is sent as 2.0.
        final double floorPrice = this.floorPrice;
        if (floorPrice > 0) {
            // 设置cpm 底价
            builder.setBidFloor(floorPrice * 1000);
        }
        LevelPlayInterstitialAd.Config config = builder.build();
        mInterstitialAd = new LevelPlayInterstitialAd(unitId, config);
        mInterstitialAd.setListener(levelPlayInterstitialAdListener);
        // Rotation time and bid-request reports are recorded before loadAd so a cached copy can
        // carry the same start time.
        setRotaRequestTime();
        reportChildBidRequest();
        reportUnionBidRequest();
        // Clearing the unit's creative id before loading keeps a stale id from an earlier load out
        // of the non-main-network revenue report.
        BiddingReportManager.getInstance().cleanCreativeId(unitId);
        mInterstitialAd.loadAd();

    }

    @Override
    public void startShowAd() {
        log(" startShowAd");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // 保存价格竞价
        BiddingReportManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        // 设置价格回调
        isReportPrice = false;
        // isReportPrice is reset just before registering, so only the first impression callback
        // after this show reports prices and revenue.
        Plat647Sdk.getInstance().registerImpressionDataListener(unitId,
                new Plat647Sdk.ImpressionListener() {
                    @Override
                    public void onImpressionSuccess(LevelPlayImpressionData impressionData) {
                        if (isReportPrice) {
                            return;
                        }
                        isReportPrice = true;
                        log("onImpressionSuccess " + impressionData.toString());
                        // The raw revenue goes to the ecpm callback even when it is zero, unlike
                        // the price reports below.
                        AdsManager.getInstance().ecpmCallBack(adzConfig.adzType, impressionData.getRevenue());
                        String adNetWork = impressionData.getAdNetwork();
                        boolean isMain = TradPlusNetworkUtil.isLevelPlayMainNetworkName(adNetWork);
                        if (impressionData.getRevenue() > 0) {
                            // Revenue is scaled by one million before formatting, so 0.0015
                            // becomes 1500 before PriceUtil formats it.
                            final String price = PriceUtil.formatPrice(impressionData.getRevenue()
                                    * 1000000);
                            // Main-network impressions report the price for this platform; others
                            // report it under the child placement resolved in parseAdInfo.
                            if (isMain) {
                                reportAdvPrice(price, 1);
                            } else {
                                // 聚合报价
                                BiddingReportManager.getInstance().reportPrice(childPlacementId, price, unitId);
                            }
                            reportUnionAdvPrice(price);
                        }
                        AdRevenueReporter.AdRevenueData data = new AdRevenueReporter.AdRevenueData(
                                impressionData.getRevenue(),
                                adPlatConfig.platId,
                                adzConfig.adzCode,
                                adNetWork
                        );
                        data.setPrecisionTypeStr(impressionData.getPrecision());
                        data.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
                        data.setSecond_price_max(getMaxSecondPrice());
                        data.setSecond_price_backup(getMaxSecondPriceBackUp());
                        // Main-network revenue uses the creative id stored at load time; other
                        // networks use the id BiddingReportManager keeps for this unit.
                        if (isMain){
                            data.setCreativeIdSdk(creativeId);
                        }else {
                            data.setCreativeIdSdk(BiddingReportManager.getInstance().getCreativeId(unitId));
                        }
                        AdRevenueReporter.getInstance().reportIrsAppPurchase(data);
                    }
                }
        );

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread and shows only if the SDK still reports the ad as ready;
                // otherwise nothing is shown and no callback is fired here.
                if (mInterstitialAd.isAdReady()) {
                    log("IronSource showInterstitial ");
                    mInterstitialAd.showAd((Activity) ctx);
                }
            }
        });
    }

    @Override
    public int getMediationType() {
        return 5;
    }

    @Override
    public boolean canShowOrCacheLoad() {
        return false;
    }


    @Override
    public String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        log("interstitialAd isReady ");
        if (mInterstitialAd != null && mInterstitialAd.isAdReady()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isRequestingC2SInstanceAds() {
        // True only while a cached entry exists whose load has not finished; no entry or a
        // finished one gives false.
        final String mapKey = unitId + "_" + getPlatAdzCodeAdzTypeKey();
        C2SCachedAd cachedAd =
                C2SAdCache.getIronSourceAds(mapKey);
        if (cachedAd == null) {
            return false;
        }
        if (!cachedAd.isLoadAds()) {
            // 请求未完成
            return true;
        }
        return false;
    }

    /**
     * Called on load, display, display failure and info change, so placement, virtual ids and
     * report flags always follow the latest network that served the ad.
     */
    private void parseAdInfo(LevelPlayAdInfo adInfo) {
        if (adInfo ==null){
            return;
        }
        log("notifyIronAdLoad adInfo: " + adInfo.toString());
        log("onInterAdLoaded network " + adInfo.getAdNetwork() + " adUnit " + adInfo.getAdFormat() + " instanceName " + adInfo.getInstanceName() + " instanceId " + adInfo.getInstanceId() +
                " Revenue " + adInfo.getRevenue());
        childPlacementId = TpVirIdManager.getInstance().getIrsBiddingReportPid(adInfo.getAdNetwork(), adInfo.getInstanceId(), adzConfig, unitId, true);
        mVirIds = TpVirIdManager.getInstance().getIrsVirIdsByUnitid(childPlacementId, unitId);
        setBidPlatformId(adInfo.getAdNetwork());
    }


    // 广告加载回调
    public LevelPlayInterstitialAdListener levelPlayInterstitialAdListener = new LevelPlayInterstitialAdListener() {
        @Override
        public void onAdDisplayed(LevelPlayAdInfo adInfo) {
            log("onAdDisplayed");
            parseAdInfo(adInfo);
            notifyShowAd();
        }

        @Override
        public void onAdDisplayFailed(LevelPlayAdError ironSourceError, LevelPlayAdInfo adInfo) {
            log("onAdDisplayFailed");
            parseAdInfo(adInfo);
            // Records whether the failed show came from the main network before the error is
            // forwarded.
            setShowFailMainPlat(TradPlusNetworkUtil.isLevelPlayMainNetworkName(adInfo.getAdNetwork()));
            notifyShowAdError(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
        }

        @Override
        public void onAdInfoChanged(LevelPlayAdInfo adInfo) {
            log("onAdInfoChanged " + adInfo.getAdNetwork());
            parseAdInfo(adInfo);
        }

        @Override
        public void onAdClicked(LevelPlayAdInfo adInfo) {
            log("onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdClosed(LevelPlayAdInfo adInfo) {
            log("onAdClosed");
            notifyCloseAd();
        }

        @Override
        public void onAdLoadFailed(LevelPlayAdError ironSourceError) {
            log(" onAdLoadFailed " +ironSourceError.toString());
            notifyRequestAdFail(ironSourceError.getErrorCode(), ironSourceError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(LevelPlayAdInfo adInfo) {
            log(" onAdLoaded ");
            // A null info has no revenue to price, so it is reported as a load failure with code
            // -999.
            if (adInfo ==null){
                notifyRequestAdFail(-999, "");
                return;
            }
            setCreativeId(adInfo.getCreativeId());
            notifyIronAdLoad(adInfo);
        }
    };
    /**
     * Guard for the impression listener registered in startShowAd; set after the first report of
     * each show.
     */
    private boolean isReportPrice = false;

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    /**
     * Meta ads priced below the floor are reported at floorPrice: floor 0.01 and revenue 0.004
     * succeed at 0.01 and also log the real 0.004 as a filled value; other ads succeed at their
     * revenue when it is above 0, and fail with -999 otherwise.
     */
    private void notifyIronAdLoad(LevelPlayAdInfo adInfo) {
        parseAdInfo(adInfo);
        final double price = adInfo.getRevenue();
        final String adNetwork = adInfo.getAdNetwork();
        if (isErrorMetaPrice(adNetwork, price)) {
            final double ecpm = floorPrice;
            log("isErrorMetaPrice ecpm " + ecpm);
            reportFilledValueEvent(adNetwork, childPlacementId, adInfo.getRevenue());
            adNetWorkName = adNetwork;
            notifyRequestAdSuccess(ecpm);
            reportUnionBidRequestSuccess(ecpm);
        } else {
            if (price > 0) {
                notifyRequestAdSuccess(price);
                reportUnionBidRequestSuccess(price);
            } else {
                notifyRequestAdFail(-999, "");
            }
        }
    }

    /**
     * Main networks report under this platform and clear the extra parameters; other networks stop
     * direct data reporting, allow bidding reports only when the virtual ids have bidding equal to
     * 1, and put those ids in extraReportParameter for the base class to report.
     */
    private void setBidPlatformId(String platformName) {
        if (TradPlusNetworkUtil.isLevelPlayMainNetworkName(platformName)) {
            canReportData = true;
            canReportBidding = true;
            extraReportParameter.clear();
        } else {
            canReportData = false;
            // Without virtual ids the method returns before filling extras, so only the clear in
            // startRequestAd has reset them.
            if (mVirIds == null) {
                canReportBidding = false;
                return;
            }
            if (mVirIds.bidding == 1) {
                canReportBidding = true;
            } else {
                canReportBidding = false;
            }
            extraReportParameter.put("platformId", mVirIds.platformId);
            extraReportParameter.put("adzPlat", mVirIds.adzPlat);
            extraReportParameter.put("adIdVals", mVirIds.virId);
            extraReportParameter.put("isSubPlat", 5);
            extraReportParameter.put("pPlatId", adPlatConfig.platId);
        }
    }

    @Override
    public void onFinishClearCache() {
        log(" onFinishClearCache");
        if (mInterstitialAd != null) {
            // After a timeout the instance is kept, because requestC2STimeOut hands that same
            // instance to C2SAdCache.
            if (!isTimeOut){
                mInterstitialAd = null;
            }
            return;
        }
    }

    @Override
    public void requestC2STimeOut() {
        log(" requestC2STimeOut");
        // Only an ad this adapter started loading is cached, together with its start time, so a
        // later startRequestAd with the same key can reuse it.
        if (isStartLoad && mInterstitialAd != null) {
            // 增加缓存机制
            final String mapKey = unitId + "_" + getPlatAdzCodeAdzTypeKey();
            C2SCachedAd ironsourceAds = new C2SCachedAd(mapKey, mInterstitialAd);
            ironsourceAds.setStartRotaRequestTime(getStartRotaRequestTime());
            C2SAdCache.putIronSourceAds(mapKey,
                    ironsourceAds);
        }
    }
}
