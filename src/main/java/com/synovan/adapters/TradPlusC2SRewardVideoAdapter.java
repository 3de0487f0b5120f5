/*
 * Wraps a TradPlus rewarded-video placement as a client-to-server bidding adapter. startRequestAd
 * reads the app key and placement id from adIdVals and initialises the SDK. It then either adopts
 * a loaded TPReward cached under the key pid + "_" + getPlatAdzCodeAdzTypeKey(), or starts a fresh
 * load. requestC2STimeOut stores a load that is still running under that same key so a later
 * request can pick it up. notifyAdLoad turns the loaded ad info into a price and sets the
 * reporting flags and extra parameters. On impression, tpAdListener reports revenue.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;

import java.util.HashMap;

import bidding.BiddingPriceManager;
import app.channel.PriceUtil;
import config.AdCallback;
import config.AdPlatConfig2;
import config.VirIds;
import delegate.AdEventListener;
import mediation.AdapterBase;
import mediation.CachedTradPlusAds;
import mediation.TradPlusAdsCache;
import mediation.TradPlusSdkManager;
import util.AdRevenueReporter;
import util.LogUtil;
import util.TpVirIdManager;
import util.TradPlusNetworkUtil;

public class TradPlusC2SRewardVideoAdapter extends AdapterBase {

    private static final String TAG = "------Tradplus C2S Video ";
    public static final int ADPLAT_C2S_ID = 284;
    /**
     * Stays empty unless getFloorPrice replaced a price for network id "1" or "2". Returned by
     * getAdNetworkName.
     */
    private String adNetWorkName = "";
    private String childPlacementId;
    /**
     * Set only by loadAd, so a timeout caches only an instance this adapter started loading
     * itself.
     */
    private boolean isStartLoad;
    public RewardAdListener tpAdListener = new RewardAdListener() {
        @Override
        public void onAdLoaded(TPAdInfo tpAdInfo) {
            // load succeed
            log(" onAdLoaded " );
            notifyAdLoad(tpAdInfo);
        }

        @Override
        public void onAdReward(TPAdInfo tpAdInfo) {
            //get reward
            log(" onAdRewarded");
            // A reward is reported with an empty string, followed by a completion notice.
            notifyVideoRewarded("");
            notifyVideoCompleted();
        }

        @Override
        public void onAdVideoStart(TPAdInfo tpAdInfo) {
            //when video start
        }

        @Override
        public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
            //when video player error
            log(" onAdVideoError");
            // Records whether the failing source is a TradPlus main network before the show error
            // is reported.
            setShowFailMainPlat(TradPlusNetworkUtil.isTradPlusMainNetworkNames(tpAdInfo.adSourceName));
            notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
        }

        @Override
        public void onAdFailed(TPAdError tpAdError) {
            // when load fail
            log(" onAdLoadFailed 请求失败 code:" + tpAdError.getErrorCode() + " msg " + tpAdError.getErrorMsg());
            notifyRequestAdFail(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
        }

        @Override
        public void onAdClicked(TPAdInfo tpAdInfo) {
            log(" onAdClicked");
            notifyClickAd();
        }

        @Override
        public void onAdClosed(TPAdInfo tpAdInfo) {
            //user close reward
            log(" onAdClosed");
            notifyCloseVideoAd();
        }

        @Override
        public void onAdVideoEnd(TPAdInfo tpAdInfo) {
            //video end
        }

        @Override
        public void onAdImpression(TPAdInfo tpAdInfo) {
            log(" onAdImpression");
            notifyVideoStarted();
            // The ecpm is divided by 1000, so "1200" gives 1.2. If that is not positive (including
            // NaN), the adapter's own ad price is reported instead.
            double price = PriceUtil.toDouble(tpAdInfo.ecpm, 0) / 1000d;
            if (!(price > 0)) {
                price = getAdPrice();
            }
            reportAdRevenue(tpAdInfo, price);
        }
    };
    private String mPid;
    private TPReward tpReward;
    private VirIds mVirIds;
    /**
     * Cleared by each startRequestAd and filled by setBidPlatformId only for non-main networks
     * that have virtual ids.
     */
    private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
    /**
     * Set to true when useCachedMaterial adopts an instance from the cache.
     */
    private boolean isCacheInstance;

    @Override
    public int getMediationType() {
        return 6;
    }

    public TradPlusC2SRewardVideoAdapter(Context context, AdPlatConfig2 adPlatConfig2, AdCallback adCallback, AdEventListener adEventListener) {
        super(context, adPlatConfig2, adCallback, adEventListener);
    }

    @Override
    public void requestC2STimeOut() {
        log("requestC2STimeOut isStartLoad " + isStartLoad + " tpReward " + tpReward);
        // Only an instance that is still loading and still held here gets cached. Its rota start
        // time is kept so the adapter that adopts it reports the original time.
        if (!isStartLoad || tpReward == null) {
            return;
        }
        String key = mPid + "_" + getPlatAdzCodeAdzTypeKey();
        CachedTradPlusAds cachedAds = new CachedTradPlusAds(key, tpReward);
        cachedAds.setStartRotaRequestTime(getStartRotaRequestTime());
        TradPlusAdsCache.putTradplusAds(key, cachedAds);
    }

    @Override
    public boolean isRequestingC2SInstanceAds() {
        log("isRequestingC2SInstanceAds ");
        // Same parsing as startRequestAd: the pid is entry 1, and the key matches the one used
        // there and in requestC2STimeOut.
        String[] tradPlusParams = adPlatConfig.adIdVals.split(",");
        if (tradPlusParams.length < 2) {
            return false;
        }

        String pid = tradPlusParams[1];
        log("pid : " + pid);
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        CachedTradPlusAds tradplusAds = TradPlusAdsCache.getTradplusAds(pid + "_" + getPlatAdzCodeAdzTypeKey());
        if (tradplusAds == null) {
            return false;
        }
        // This is true only while an entry cached under the configured pid's key exists and has not
        // finished loading.
        return !tradplusAds.isLoadAds();
    }

    @Override
    public boolean isCacheRequest() {
        return false;
    }

    @Override
    public boolean isLoaded() {
        return tpReward != null && tpReward.isReady();
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (tpReward != null) {
            // Destroying and dropping the instance makes isLoaded return false until a new load or
            // an adopted cached instance.
            tpReward.onDestroy();
            tpReward = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        // Cleared first so parameters from an earlier ad source never carry over, even when this
        // request fails early.
        extraReportParameter.clear();
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // adIdVals "k1,p9" gives app key "k1" and pid "p9". Fewer than two entries, or an empty
        // one, fails the request.
        String[] tradPlusParams = adPlatConfig.adIdVals.split(",");
        if (tradPlusParams.length < 2) {
            return false;
        }

        String appKey = tradPlusParams[0];
        String pid = tradPlusParams[1];

        log("appkey : " + appKey);
        log("pid : " + pid);
        mPid = pid;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(pid)) {
            return false;
        }
        TradPlusSdkManager.getInstance().initSDK(ctx, appKey, new SdkInitManager.InitListener() {
            @Override
            public void onInitSucceed(Object o) {
                // Initialisation can finish late, so nothing starts if the activity is finishing
                // or the request has already timed out.
                if (ctx != null && !((Activity) ctx).isFinishing() && !isTimeOut) {
                    log("onInitSucceed");
                    String key = pid + "_" + getPlatAdzCodeAdzTypeKey();
                    CachedTradPlusAds tradplusAds = TradPlusAdsCache.getTradplusAds(key);
                    // A cached entry that is not loaded yet, or has no TPReward, starts neither
                    // the cached path nor a new load.
                    if (tradplusAds != null) {
                        if (tradplusAds.isLoadAds() && tradplusAds.getTpReward() != null) {
                            useCachedMaterial(key, tradplusAds);
                        }
                    } else {
                        loadAd();
                    }
                }
            }

            @Override
            public void onInitFail(Object o) {
                // An initialisation failure is reported as a request failure, with the callback
                // object's text as the message.
                notifyRequestAdFail(-999, String.valueOf(o));
            }
        });
        return true;
    }

    private void loadAd() {
        log("start load");
        // Set before loading so requestC2STimeOut can cache this instance if time runs out.
        isStartLoad = true;
        tpReward = new TPReward(ctx, mPid);
        tpReward.setAdListener(tpAdListener);
        // The rota time and the child and union bid-request reports are recorded before loadAd, so
        // they come before any load callback.
        setRotaRequestTime();
        reportChildBidRequest();
        reportUnionBidRequest();
        tpReward.loadAd();
    }

    private void notifyAdLoad(TPAdInfo tpAdInfo) {
        // Missing ad info, for example from a cached entry that has none, fails with -999.
        if (tpAdInfo == null) {
            notifyRequestAdFail(-999, "");
        } else {
            log(" onAdLoaded adSourceName " + tpAdInfo.adSourceName +
                    " adSourceId " + tpAdInfo.adSourceId +
                    " ecpm " + tpAdInfo.ecpm +
                    " isBiddingNetwork " + tpAdInfo.isBiddingNetwork);
            childPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
            mVirIds = TpVirIdManager.getInstance().getTpVirIdsByUnionId(childPlacementId, mPid);
            // The price is the larger of the ecpm and the child price, divided by 1000. For
            // network "2" with ecpm "800" and a child price of 1500, the result is 1.5. If that is
            // at or below floorPrice, getFloorPrice may raise it to floorPrice.
            double price = PriceUtil.toDouble(tpAdInfo.ecpm, 0);
            price = Math.max(price, getChildPrice(tpAdInfo));
            price = price / 1000d;
            if (price <= floorPrice) {
                price = getFloorPrice(tpAdInfo.adNetworkId, price);
            }
            setBidPlatformId(tpAdInfo.adSourceName);
            notifyRequestAdSuccess(price);
            reportUnionBidRequestSuccess(price);
        }
    }

    private void setBidPlatformId(String adSourceName) {
        // Main networks allow data reporting. Other networks turn it off and allow bidding reports
        // only when their virtual ids have bidding == 1. Without virtual ids, bidding is off and
        // no extra parameters are added.
        if (TradPlusNetworkUtil.isTradPlusMainNetworkNames(adSourceName)) {
            canReportData = true;
        } else {
            canReportData = false;
            if (mVirIds == null) {
                canReportBidding = false;
            } else {
                if (mVirIds.bidding == 1) {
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

    private double getFloorPrice(String adNetWork, double price) {
        // Only network ids "1" and "2" report a filled-value event and get the floor price. Any
        // other network keeps its price.
        if ("2".equalsIgnoreCase(adNetWork) || "1".equalsIgnoreCase(adNetWork)) {
            reportFilledValueEvent(adNetWork, childPlacementId, price);
            adNetWorkName = adNetWork;
            price = floorPrice;
        }
        return price;
    }

    private double getChildPrice(TPAdInfo tpAdInfo) {
        // Only network id "2" has a stored child price, looked up by child placement id and pid.
        // Others return 0, so the max in notifyAdLoad keeps the ecpm.
        if ("2".equalsIgnoreCase(tpAdInfo.adNetworkId)) {
            String bidChildKey = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
            return BiddingPriceManager.getInstance().getChildPrice(bidChildKey, mPid);
        }
        return 0;
    }

    private void useCachedMaterial(String key, CachedTradPlusAds tradplusAds) {
        log("存在缓存，直接使用");
        isCacheInstance = true;
        // The entry is removed so no other request adopts the same instance. The listener is set
        // again so events reach this adapter.
        TradPlusAdsCache.removeTradplusAds(key);
        setStartRotaRequestTime(tradplusAds.getStartRotaRequestTime());
        tpReward = tradplusAds.getTpReward();
        tpReward.setAdListener(tpAdListener);
        notifyAdLoad(tradplusAds.getAdInfo());
    }

    @Override
    public void startShowAd() {
        log(" showAd ");
        // Saves the win price, loss price and losing platform under the child placement id from
        // the last notifyAdLoad, before showing.
        BiddingPriceManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread, since onFinishClearCache may have
                // destroyed the instance.
                if (tpReward != null && tpReward.isReady()) {
                    tpReward.showAd(((Activity) ctx), "");
                }
            }
        });
    }

    public void reportAdRevenue(TPAdInfo tpAdInfo, double price) {
        // Nothing is reported without ad info or without a positive price.
        if (tpAdInfo == null || !(price > 0)) {
            return;
        }
        String impressedAdNetworkName = tpAdInfo.adSourceName;
        AdRevenueReporter.AdRevenueData revenueData = new AdRevenueReporter.AdRevenueData(price, adPlatConfig.platId, adzConfig.adzCode, impressedAdNetworkName);
        revenueData.setPrecisionTypeStr(tpAdInfo.ecpmPrecision);
        revenueData.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
        revenueData.setSecond_price_max(getMaxSecondPrice());
        revenueData.setSecond_price_backup(getMaxSecondPriceBackUp());
        AdRevenueReporter.getInstance().reportTradplusAppPurchase(revenueData);
        // Price is scaled by one million before formatting, so 1.2 becomes 1200000. Main networks
        // report it directly, other networks except "Max" report it to BiddingPriceManager under
        // the child key, and the union price is always reported.
        String c2sPrice = PriceUtil.formatPrice(price * 1E06);
        if (TradPlusNetworkUtil.isTradPlusMainNetworkNames(impressedAdNetworkName)) {
            reportAdvPrice(c2sPrice, 1);
        } else if (!TextUtils.equals(impressedAdNetworkName, "Max")) {
            String bidChildKey = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
            BiddingPriceManager.getInstance().reportPrice(bidChildKey, c2sPrice, mPid);
        }
        reportUnionAdvPrice(c2sPrice);
    }

    @Override
    public String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public HashMap<String, Object> getExtraReportParameter() {
        return extraReportParameter;
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
