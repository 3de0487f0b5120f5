/*
 * Loads an interstitial through TPInterstitial, turns the load result into a bid price and shows
 * the ad on request. startRequestAd parses "appKey,pid" and initialises the SDK. It then starts a
 * fresh load or takes over an instance left in TradPlusAdsCache. Both paths end in notifyAdLoad,
 * which works out the price and the reporting flags and parameters. If the bid round times out,
 * requestC2STimeOut parks the loading instance under a pid and adz key. A later adapter with the
 * same key can then pick it up, and isRequestingC2SInstanceAds tells whether it is still loading.
 * Impressions report revenue and price data.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;

import java.util.HashMap;

import adcore.BaseInterstitialAdapter;
import adcore.CachedTradPlusAds;
import adcore.TradPlusAdsCache;
import adcore.TradPlusSdkManager;
import adconfig.AdCallback;
import adconfig.AdPlatformConfig;
import adconfig.VirIds;
import adtrack.AdRequestParams;
import logging.AdRevenueReporter;
import logging.LogUtil;
import logging.TpVirIdManager;
import logging.TradPlusNetworkUtil;
import pricing.BiddingPriceManager;
import app.channel.PriceUtil;

public class TradplusC2SInterstitialAdapter extends BaseInterstitialAdapter {
    // 是否是缓存的实例
    private boolean isCacheInstance;
    // 是否开始请求了
    private boolean isStartLoad;


    // 渠道的id
    public static final int ADPLAT_C2S_ID = 284;

    // 渠道log标识
    private static final String TAG = "------Tradplus C2S Inter ";

    /**
     * Created by loadAd or taken from the cache; onFinishClearCache destroys it.
     */
    private TPInterstitial tpInterstitial;
    /**
     * Second adIdVals entry; used to create the ad, to build the cache key and to look up prices.
     */
    private String mPid;

    /**
     * Stays empty unless getFloorPrice swaps in the floor for network id "1" or "2"; then it holds
     * that id.
     */
    private String adNetWorkName = "";
    /**
     * Looked up on each load from the child placement; it decides the reporting flags in
     * setBidPlatformId.
     */
    private VirIds mVirIds;

    /**
     * Set on each successful load; startShowAd saves the bid price under it.
     */
    private String childPlacementId;


    /**
     * 这个是参与竞价拿到的额外的参数存储
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();


    /**
     * Fresh and cached instances share this listener, because useCachedMaterial attaches it again.
     */
    public InterstitialAdListener tpAdListener = new InterstitialAdListener() {

        @Override
        public void onAdLoaded(TPAdInfo tpAdInfo) {
            log(" onAdLoaded ");
            notifyAdLoad(tpAdInfo);
        }

        @Override
        public void onAdFailed(TPAdError error) {
            log(" onAdLoadFailed " + "请求失败 code:" + error.getErrorCode() + " msg " + error.getErrorMsg());
            notifyRequestAdFail(error.getErrorCode(), error.getErrorMsg());
        }

        @Override
        public void onAdImpression(TPAdInfo tpAdInfo) {
            log(" onAdImpression ");
            notifyShowAd();
            // ecpm is per thousand, so "2.5" gives 0.0025; text that does not parse gives 0, and
            // then getAdPrice is used.
            double eCPMprice = PriceUtil.toDouble(tpAdInfo.ecpm, 0.0) / 1000;
            if (eCPMprice > 0) {
                reportAdRevenue(tpAdInfo, eCPMprice);
            } else {
                reportAdRevenue(tpAdInfo, getAdPrice());
            }
        }

        @Override
        public void onAdClicked(TPAdInfo tpAdInfo) {
            log(" onAdClicked ");
            notifyClickAd();
        }

        @Override
        public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
            log("onAdVideoError");
            // 视频播放错误的时候调用，播放过程中出现
            setShowFailMainPlat(TradPlusNetworkUtil.isTradPlusMainNetworkNames(tpAdInfo.adSourceName));
            notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
        }

        @Override
        public void onAdClosed(TPAdInfo tpAdInfo) {
            log(" onAdClosed ");
            notifyCloseAd();
        }

        @Override
        public void onAdVideoStart(TPAdInfo tpAdInfo) {

        }

        @Override
        public void onAdVideoEnd(TPAdInfo tpAdInfo) {

        }
    };

    public TradplusC2SInterstitialAdapter(Context ctx, AdPlatformConfig adPlatConfig, AdCallback adCallback, AdRequestParams adRequestParams) {
        super(ctx, adPlatConfig, adCallback, adRequestParams);
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (tpInterstitial != null) {
            tpInterstitial.onDestroy();
            tpInterstitial = null;
        }
    }

    @Override
    public boolean isLoaded() {
        return tpInterstitial != null && tpInterstitial.isReady();
    }

    @Override
    public int getMediationType() {
        return 6;
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        // Returns the live map, which startRequestAd clears at each request.
        return extraReportParameter;
    }

    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds");
        String[] arr = this.adPlatConfig.adIdVals.split(",");
        if (arr.length < 2) {
            return false;
        }

        String pid = arr[1];
        log("pid : " + pid);
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        // Uses the same key format as startRequestAd and requestC2STimeOut, so the lookups match.
        String key = pid + "_" + getPlatAdzCodeAdzTypeKey();
        CachedTradPlusAds cache = TradPlusAdsCache.getTradplusAds(key);
        if (cache == null) {
            return false;
        }
        // True only while a cached instance exists that has not finished loading.
        return !cache.isLoadAds();
    }

    @Override
    public boolean startRequestAd() {
        // Cleared so that parameters from an earlier load are not reported again.
        extraReportParameter.clear();
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        String[] arr = this.adPlatConfig.adIdVals.split(",");
        if (arr.length < 2) {
            return false;
        }
        String appKey = arr[0];
        String pid = arr[1];
        log("appkey : " + appKey);
        log("pid : " + pid);
        mPid = pid;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(pid)) {
            return false;
        }

        TradPlusSdkManager.getInstance().initSDK(ctx, appKey, new SdkInitCallbacks.InitListener() {
            @Override
            public void onInitSucceed(Object o) {
                // If the round has already timed out when init finishes, no load starts.
                if (ctx == null || ((Activity) ctx).isFinishing() || isTimeOut) {
                    return;
                }
                log("onInitSucceed");
                String key = pid + "_" + getPlatAdzCodeAdzTypeKey();
                CachedTradPlusAds cache = TradPlusAdsCache.getTradplusAds(key);

                // No cache entry starts a fresh load, and a loaded cached ad is reused; a cached
                // instance still loading is left alone here.
                if (cache == null) {
                    loadAd();
                } else {
                    // 在缓存中心取出来了
                    if (cache.isLoadAds() && cache.getTpInterstitial() != null) {
                        useCachedMaterial(key, cache);
                    }
                }
            }

            @Override
            public void onInitFail(Object o) {
                // An init failure is reported as -999 with the callback object's text.
                notifyRequestAdFail(-999, String.valueOf(o));
            }

        });

        return true;
    }

    @Override
    public void startShowAd() {
        log("startShowAd");
        // ADN 的出价保存
        BiddingPriceManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(),
                getLosePrice(), getLosePlat());


        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows only if the ad is still ready when the runnable runs.
                if (tpInterstitial != null && tpInterstitial.isReady()) {
                    log(" showInterstitial ");
                    tpInterstitial.showAd((Activity) ctx, "");
                }
            }
        });
    }

    @Override
    public String getAdNetworkName() {
        return adNetWorkName;
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }


    private void loadAd() {
        log("start load");
        // Marks that this adapter owns a live load, which requestC2STimeOut can hand to the cache.
        isStartLoad = true;

        tpInterstitial = new TPInterstitial(ctx, mPid);
        tpInterstitial.setAdListener(tpAdListener);
        // The request time is recorded here; a cached instance keeps its own time instead.
        setRotaRequestTime();
        reportChildBidRequest();
        reportUnionBidRequest();
        tpInterstitial.loadAd();
    }

    private void notifyAdLoad(TPAdInfo tpAdInfo) {
        // Missing ad info counts as a failed request, with code -999.
        if (tpAdInfo == null) {
            notifyRequestAdFail(-999, "");

        } else {
            log(" onAdLoaded adSourceName " + tpAdInfo.adSourceName + " adSourceId "
                    + tpAdInfo.adSourceId + " ecpm " + tpAdInfo.ecpm + " isBiddingNetwork " + tpAdInfo.isBiddingNetwork);
            childPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo,this.adzConfig.adzType);
            mVirIds = TpVirIdManager.getInstance().getTpVirIdsByUnionId(childPlacementId,mPid);
            double ecpmPrice = PriceUtil.toDouble(tpAdInfo.ecpm, 0.0);
            //对子渠道存在出价的渠道，获取其出价，并对比，选择最优价格进行投放
            ecpmPrice = Math.max(ecpmPrice, getChildPrice(tpAdInfo));
            ecpmPrice /= 1000.00;
            if (ecpmPrice <= floorPrice) {
                ecpmPrice = getFloorPrice(tpAdInfo.adNetworkId, ecpmPrice);
            }
            setBidPlatformId(tpAdInfo.adSourceName);
            notifyRequestAdSuccess(ecpmPrice);
            reportUnionBidRequestSuccess(ecpmPrice);//这就是出价上报
        }
    }

    private void setBidPlatformId(String adSourceName){
        // Main networks only enable data reporting; other sources set the bidding flag from
        // mVirIds and fill extraReportParameter.
        boolean isNetworkNames = TradPlusNetworkUtil.isTradPlusMainNetworkNames(adSourceName);
        if(isNetworkNames){
            canReportData = true;
        } else {
            canReportData = false;
            if (mVirIds == null) {//子渠道返回为空
                canReportBidding = false;
            } else {
                // A bidding value of 1 allows bid reporting; any other value, or no mVirIds, turns
                // it off.
                if (mVirIds.bidding == 1) {//竞价
                    canReportBidding = true;
                } else {
                    canReportBidding = false;
                }
                extraReportParameter.put("platformId", mVirIds.platformId);
                extraReportParameter.put("adzPlat", mVirIds.adzPlat);
                extraReportParameter.put("adIdVals", mVirIds.virId);
                extraReportParameter.put("isSubPlat", 6);
                extraReportParameter.put("pPlatId", adPlatConfig.platId);
            }
        }
    }

    private void useCachedMaterial(String key, CachedTradPlusAds cache) {
        log("存在缓存，直接使用");
        isCacheInstance = true;
        // 使用缓存 移除缓存中心的
        TradPlusAdsCache.removeTradplusAds(key);
        // 1.给缓存时间赋值
        setStartRotaRequestTime(cache.getStartRotaRequestTime());
        // 2.拿出来用
        tpInterstitial = cache.getTpInterstitial();
        // Attached again so that the cached instance's callbacks reach this adapter.
        tpInterstitial.setAdListener(tpAdListener);

        // Goes through the same pricing path as a fresh load; null info ends as a failure.
        notifyAdLoad(cache.getAdInfo());
    }

    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad " + isStartLoad + " tpInterstitial " + tpInterstitial);
        // Only an instance this adapter started with loadAd is parked; a reused cached instance
        // alone leaves isStartLoad false.
        if (isStartLoad && tpInterstitial != null) {
            // 1.存入缓存中心
            String key = mPid + "_" + getPlatAdzCodeAdzTypeKey();
            CachedTradPlusAds cache = new CachedTradPlusAds(key, tpInterstitial);
            // 设置下首次请求的时间
            cache.setStartRotaRequestTime(getStartRotaRequestTime());
            TradPlusAdsCache.putTradplusAds(key, cache);
        }
    }

    private double getFloorPrice(String childPlatId, double childPrice) {
        // Only network ids "2" and "1" are raised to the floor, and a filled-value event is
        // reported for them.
        if ("2".equalsIgnoreCase(childPlatId) || "1".equalsIgnoreCase(childPlatId)) {
            reportFilledValueEvent(childPlatId, childPlacementId, childPrice);
            adNetWorkName = childPlatId;
            return floorPrice;
        }
        return childPrice;
    }


    private double getChildPrice(TPAdInfo tpAdInfo) {
        double price = 0;
        // Only network id "2" has a stored child price; other ids give 0, which Math.max then
        // ignores.
        if ("2".equalsIgnoreCase(tpAdInfo.adNetworkId)) {
            String tpPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
            price = BiddingPriceManager.getInstance().getChildPrice(tpPlacementId,mPid);
        }
        return price;
    }


    // 汇报广告相关数据
    public void reportAdRevenue(TPAdInfo tpAdInfo, double eCPMprice) {
        // A price of zero or below is not reported.
        if (null != tpAdInfo && eCPMprice > 0) {

            String realPlatform = tpAdInfo.adSourceName;
            // 上报给 逻辑系统的
            AdRevenueReporter.AdRevenueData adRevenueData = new AdRevenueReporter.AdRevenueData(eCPMprice, adPlatConfig.platId, adzConfig.adzCode, realPlatform);
            adRevenueData.setPrecisionTypeStr(tpAdInfo.ecpmPrecision);
            adRevenueData.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
            // 加上这个缓存价格
            adRevenueData.setSecond_price_max(getMaxSecondPrice());
            adRevenueData.setSecond_price_backup(getMaxSecondPriceBackUp());
            // 统计收益上报
            AdRevenueReporter.getInstance().reportTradplusAppPurchase(adRevenueData);

            // Per-impression price times 1,000,000, so 0.0025 becomes 2500 before formatting.
            String advPrice = PriceUtil.formatDouble(eCPMprice * 1000000);
            // 属于我们普通竞价的
            if (TradPlusNetworkUtil.isTradPlusMainNetworkNames(realPlatform)) {
                reportAdvPrice(advPrice, 1);
            } else if (!TextUtils.equals(realPlatform, "Max")) {
                String childPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, this.adzConfig.adzType);
                BiddingPriceManager.getInstance().reportPrice(childPlacementId, advPrice, mPid);
            }
            reportUnionAdvPrice(advPrice);
        }
    }
}
