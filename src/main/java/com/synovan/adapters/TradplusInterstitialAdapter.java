/*
 * Loads and shows TradPlus interstitials and reports their prices and revenue. startRequestAd
 * reads the app key and placement id, and once the SDK has initialised it creates a
 * TPInterstitial, attaches a listener and loads. The listener's onAdLoaded works out ecpm from the
 * reported price, a stored child price and a floor fallback, and sets the reporting flag for the
 * serving network. startShowAd stores the bidding prices and shows the ad on the UI thread, and
 * each impression sends revenue to the reporters. The ecpm, adNetWorkName and childPlacementId
 * fields are shared between loading, pricing and showing.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.interstitial.InterstitialAdListener;
import com.tradplus.ads.open.interstitial.TPInterstitial;

import config.AdCallback;
import config.AdPlatformConfig;
import core.BaseInterstitialAdapter;
import core.TradPlusSdkManager;
import logging.AdRevenueReporter;
import logging.AdRevenueReporter.AdRevenueData;
import logging.LogUtil;
import logging.TradPlusNetworkUtil;
import pricing.BiddingPriceManager;
import request.AdRequestParams;
import app.channel.PriceUtil;

//Inter = 全屏
public class TradplusInterstitialAdapter extends BaseInterstitialAdapter {
    public static final int ADPLAT_ID = 744; //平台id

    private static final String TAG = "------Tradplus Inter ";

    private TPInterstitial tpInterstitial;
    private String mPid;
    private String childPlacementId;

    /**
     * Price per impression (reported ecpm divided by 1000), reset at the start of each load.
     */
    private double ecpm = 0;
    /**
     * Set only when getFloorPrice swaps in a floor for network id "1" or "2"; otherwise it stays
     * empty.
     */
    private String adNetWorkName = "";

    public TradplusInterstitialAdapter(Context context, AdPlatformConfig config, AdCallback adCallback, AdRequestParams adRequestParams) {
        super(context, config, adCallback, adRequestParams);
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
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
    public double getSDKPrice() {
        // A negative ecpm is reported as 0.
        return ecpm > 0 ? ecpm : 0;
    }

    @Override
    public String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public boolean isLoaded() {
        return tpInterstitial != null && tpInterstitial.isReady();
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // adIdVals is "appkey,pid"; fewer than two entries fails at once. mPid is stored even if
        // it later proves empty.
        String[] adIdArr = adPlatConfig.adIdVals.split(",");
        if (adIdArr.length < 2) {
            return false;
        }
        final String appkey = adIdArr[0];
        final String pid = adIdArr[1];
        log("appkey : " + appkey);
        log("pid : " + pid);
        mPid = pid;
        if (TextUtils.isEmpty(appkey) || TextUtils.isEmpty(pid)) {
            return false;
        }

        if (ctx != null && !((Activity) ctx).isFinishing()) {
            // Loading happens inside the init callback, so returning true only means
            // initialisation was started.
            TradPlusSdkManager.getInstance().initSDK(ctx, appkey, new SdkInitCallbacks.InitListener() {
                @Override
                public void onInitSucceed(Object o) {
                    log("start load");
                    // Clearing the previous round keeps old prices from leaking into this load.
                    ecpm = 0;
                    adNetWorkName = "";

                    tpInterstitial = new TPInterstitial((Activity) ctx, pid);
                    tpInterstitial.setAdListener(new InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(TPAdInfo tpAdInfo) {
                            // Callbacks that arrive after a timeout or a finished Activity are
                            // dropped without any fail notice.
                            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                                return;
                            }

                            if (tpAdInfo == null) {
                                notifyRequestAdFail(-999, "");
                                return;
                            }
                            log(" onAdLoaded adSourceName " + tpAdInfo.adSourceName + " adSourceId " + tpAdInfo.adSourceId
                                    + " ecpm " + tpAdInfo.ecpm + " isBiddingNetwork " + tpAdInfo.isBiddingNetwork);

                            // The larger of the reported ecpm and the child price is used, divided
                            // by 1000: 2500 against a child price of 3000 gives 3.0.
                            double newPrice = PriceUtil.toDouble(tpAdInfo.ecpm, 0);
                            double childPrice = getChildPrice(tpAdInfo);
                            ecpm = Math.max(newPrice, childPrice) / 1000;

                            childPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
                            setWFPlatformId(tpAdInfo.adSourceName);

                            // When the price is at or below the configured price, getFloorPrice
                            // may raise it: with a price of 1.0 and ecpm 0.8, network "1" outside
                            // bidding mode gets 1.0, while other networks keep 0.8.
                            if (ecpm <= adPlatConfig.price) { //返回ecpm比底价低，兜底，返回底价
                                ecpm = getFloorPrice(tpAdInfo.adNetworkId, ecpm);
                            }

                            notifyRequestAdSuccess();
                        }

                        @Override
                        public void onAdFailed(TPAdError tpAdError) {
                            if (isTimeOut || ctx == null || ((Activity) ctx).isFinishing()) {
                                return;
                            }

                            log(" onAdLoadFailed 请求失败 code:" + tpAdError.getErrorCode() + " msg " + tpAdError.getErrorMsg());
                            // The request is reported before the failure is passed on.
                            reportRequestAd();
                            notifyRequestAdFail(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
                        }

                        @Override
                        public void onAdImpression(TPAdInfo tpAdInfo) {
                            log("onAdImpression");
                            notifyShowAd();

                            // Revenue uses the impression's own ecpm divided by 1000, falling back
                            // to getAdPrice when that is not positive.
                            double newPrice = PriceUtil.toDouble(tpAdInfo.ecpm, 0) / 1000;
                            double price = newPrice > 0 ? newPrice : getAdPrice();
                            reportAdRevenue(tpAdInfo, price);
                        }

                        @Override
                        public void onAdClicked(TPAdInfo tpAdInfo) {
                            log("onAdClicked");
                            notifyClickAd();
                        }

                        @Override
                        public void onAdVideoStart(TPAdInfo tpAdInfo) {

                        }

                        @Override
                        public void onAdVideoEnd(TPAdInfo tpAdInfo) {

                        }

                        @Override
                        public void onAdClosed(TPAdInfo tpAdInfo) {
                            log("onAdClosed");
                            notifyCloseAd();
                        }

                        @Override
                        public void onAdVideoError(TPAdInfo tpAdInfo, TPAdError tpAdError) {
                            log("onAdVideoError");
                            // Records whether the network that failed to show is a TradPlus main
                            // network.
                            setShowFailMainPlat(TradPlusNetworkUtil.isTradPlusMainNetworkNames(tpAdInfo.adSourceName));
                            notifyShowAdError(tpAdError.getErrorCode(), tpAdError.getErrorMsg());
                        }
                    });

                    // The request is reported and its time recorded before loadAd, so the timing
                    // covers the whole load.
                    reportUnionRequest();
                    setRotaRequestTime();
                    tpInterstitial.loadAd();
                }

                @Override
                public void onInitFail(Object o) {
                    notifyRequestAdFail(-999, String.valueOf(o));
                }
            });

            return true;
        }

        return false;
    }

    @Override
    public void startShowAd() {
        log(" startShowAd");

        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }

        // Prices are saved under the child placement id before showing, where getChildPrice can
        // later find them.
        BiddingPriceManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());

        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Readiness is checked again on the UI thread, because the ad may have changed
                // state since the call was posted.
                if (tpInterstitial != null && tpInterstitial.isReady()) {
                    log(" showInterstitial ");
                    tpInterstitial.showAd((Activity) ctx, "");
                }
            }
        });
    }

    private double getChildPrice(TPAdInfo tpAdInfo) {
        // Only network id "2" looks up a stored child price, keyed by its placement id and mPid;
        // every other network contributes 0.
        if ("2".equalsIgnoreCase(tpAdInfo.adNetworkId)) {
            String childPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
            return BiddingPriceManager.getInstance().getChildPrice(childPlacementId, mPid);
        }
        return 0;
    }

    private double getFloorPrice(String adNetworkId, double price) {
        // The floor is floorPrice in bidding mode and the configured price otherwise. It replaces
        // the price only for ids "1" and "2", which also report the filled value and set
        // adNetWorkName.
        double newPrice = isBidding() ? floorPrice : adPlatConfig.price;

        if ("2".equalsIgnoreCase(adNetworkId)
                || "1".equalsIgnoreCase(adNetworkId)) {
            reportFilledValueEvent(adNetworkId, childPlacementId, price);
            adNetWorkName = adNetworkId;
            return newPrice;
        }
        return price;
    }

    private void setWFPlatformId(String network) {
        // For main networks data reporting is switched on and the request reported; for any other
        // network reporting is switched off.
        if (TradPlusNetworkUtil.isTradPlusMainNetworkNames(network)) {
            canReportData = true;
            reportRequestAd();
        } else {
            canReportData = false;
        }
    }

    @Override
    public void onFinishClearCache() {
        log("onFinishClearCache");
        if (tpInterstitial != null) {
            // Nulling the instance makes isLoaded false and means the next load creates a fresh
            // interstitial.
            tpInterstitial.onDestroy();
            tpInterstitial = null;
        }
    }

    /**
     * 广告收益上报
     */
    public void reportAdRevenue(TPAdInfo tpAdInfo, double revenue) {
        // !(revenue > 0) also rejects NaN, not just zero and negative values.
        if (tpAdInfo == null || !(revenue > 0)) {
            return;
        }

        String network = tpAdInfo.adSourceName;
        AdRevenueData revenueData = new AdRevenueData(revenue, adPlatConfig.platId, adzConfig.adzCode, network);
        revenueData.setPrecisionTypeStr(tpAdInfo.ecpmPrecision);
        revenueData.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
        revenueData.setSecond_price_max(getMaxSecondPrice());
        revenueData.setSecond_price_backup(getMaxSecondPriceBackUp());
        AdRevenueReporter.getInstance().reportTradplusAppPurchase(revenueData);

        // Revenue is scaled by 1,000,000 before formatting: 0.0025 becomes 2500.
        String priceStr = PriceUtil.formatPrice(revenue * 1000000);
        // Main networks report through reportAdvPrice, and "Max" skips the per-placement report;
        // the union price is reported in every case.
        if (TradPlusNetworkUtil.isTradPlusMainNetworkNames(network)) {
            reportAdvPrice(priceStr, 1);
        } else if (!TextUtils.equals(network, "Max")) {
            String adUnitId = TradPlusSdkManager.getInstance().getTpPlacementId(tpAdInfo, adzConfig.adzType);
            BiddingPriceManager.getInstance().reportPrice(adUnitId, priceStr, mPid);
        }
        reportUnionAdvPrice(priceStr);
    }
}
