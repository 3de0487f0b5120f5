/*
 * Loads and shows a TradPlus rewarded video for a single placement and works out the price to
 * report from the ad info. startRequestAd reads the app key and placement id, starts SDK init, and
 * on success builds a TPReward whose listener handles every later event. onAdLoaded derives ecpm
 * from the reported price, a stored child price and a possible floor, then sets reporting flags.
 * onAdImpression reports revenue, and startShowAd saves bidding data before showing on the UI
 * thread. The fields ecpm, adNetWorkName and childPlacementId are reset or set per load and read
 * by getSDKPrice, getAdNetworkName and startShowAd.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import adcore.AdapterBase;
import adcore.TradPlusSdkManager;
import adconfig.AdCallback;
import adconfig.AdPlatConfig2;
import adtrack.AdEventListener;
import pricing.BiddingPriceManager;
import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.reward.RewardAdListener;
import com.tradplus.ads.open.reward.TPReward;
import logging.AdRevenueReporter;
import logging.LogUtil;
import logging.TradPlusNetworkUtil;
import app.channel.PriceUtil;

public class TradplusRewardVideoAdapter extends AdapterBase {
    public static final int ADPLAT_ID = 744;
    private static final String TAG = "------Tradplus Video ";
    private TPReward tpReward;
    /**
     * Reported ecpm divided by 1000; reset to 0 at each successful init and exposed through
     * getSDKPrice.
     */
    private double ecpm = 0;
    /**
     * Second config field; the key for child-price lookups and per-placement price reports.
     */
    private String mPid;
    /**
     * Set in onAdLoaded; it stays null until a load succeeds, yet startShowAd and getFloorPrice
     * both pass it on.
     */
    private String childPlacementId;
    /**
     * Empty unless getFloorPrice replaced the price, in which case it holds that network id.
     */
    private String adNetWorkName = "";

    public TradplusRewardVideoAdapter(Context context, AdPlatConfig2 adPlatConfig,
                                      AdCallback adCallback, AdEventListener adEventListener) {
        super(context, adPlatConfig, adCallback, adEventListener);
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
            // The TPReward is destroyed before the reference is cleared, so isLoaded is false
            // until a new load.
            tpReward.onDestroy();
            tpReward = null;
        }
    }

    @Override
    public boolean startRequestAd() {
        log(" 广告开始");
        // "k1,p1" gives appKey "k1" and pid "p1"; with fewer than two fields the method returns
        // false and no init starts.
        String[] data = adPlatConfig.adIdVals.split(",");
        if (data.length < 2) return false;
        String appKey = data[0];
        String pid = data[1];
        log("appkey : " + appKey);
        log("pid : " + pid);
        // mPid is assigned before the empty check, so even a rejected config overwrites it.
        mPid = pid;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(pid)) {
            return false;
        }
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return false;
        }
        // The load runs only after init succeeds; true means the request was started, and an init
        // failure arrives later as a request failure.
        TradPlusSdkManager.getInstance().initSDK(ctx, appKey, new SdkInitCallbacks.InitListener() {
            @Override
            public void onInitSucceed(Object t) {
                log("start load");
                // Cleared before each load so the price and network name of an earlier ad do not
                // carry over.
                ecpm = 0;
                adNetWorkName = "";
                tpReward = new TPReward((Activity) ctx, pid);
                tpReward.setAdListener(new RewardAdListener() {
                    @Override
                    public void onAdLoaded(TPAdInfo info) {
                        // Once isTimeOut is set, a late result is dropped and neither success nor
                        // failure is reported.
                        if (isTimeOut) {
                            return;
                        }
                        if (ctx != null && !((Activity) ctx).isFinishing()) {
                            if (info == null) {
                                notifyRequestAdFail(-999, "");
                                return;
                            }
                            log(" onAdLoaded adSourceName " + info.adSourceName + " adSourceId " + info.adSourceId + " ecpm " + info.ecpm + " isBiddingNetwork " + info.isBiddingNetwork);
                            double adPrice = PriceUtil.toDouble(info.ecpm, 0);
                            double childPrice = getChildPrice(info);
                            // The larger of the reported and child price is used, then divided by
                            // 1000: a reported "3.2" with child price 4.0 gives 0.004.
                            adPrice = Math.max(adPrice, childPrice);
                            ecpm = adPrice / 1000;
                            childPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(info, adzConfig.adzType);
                            // Decides canReportData before success is reported.
                            setWFPlatformId(info.adSourceName);
                            // At or below the config price, getFloorPrice may swap in the floor;
                            // this only happens for network ids "2" and "1".
                            if (ecpm <= adPlatConfig.price) {
                                ecpm = getFloorPrice(info.adNetworkId, ecpm);
                            }
                            notifyRequestAdSuccess();
                        }

                    }

                    @Override
                    public void onAdFailed(TPAdError error) {
                        if (isTimeOut) {
                            return;
                        }
                        if (ctx != null && !((Activity) ctx).isFinishing()) {
                            log(" onAdLoadFailed 请求失败 code:" + error.getErrorCode() + " msg " + error.getErrorMsg());
                            // A load failure always reports the request, while a load success does
                            // so only for main network names.
                            reportRequestAd();
                            notifyRequestAdFail(error.getErrorCode(), error.getErrorMsg());
                        }
                    }

                    @Override
                    public void onAdImpression(TPAdInfo info) {
                        log(" onAdImpression");
                        notifyVideoStarted();
                        // The impression price is info.ecpm divided by 1000; if that is not
                        // positive (including NaN), getAdPrice is used instead.
                        double adPrice = PriceUtil.toDouble(info.ecpm, 0);
                        adPrice = adPrice / 1000;
                        if (!(adPrice > 0)) {
                            adPrice = getAdPrice();
                        }
                        reportAdRevenue(info, adPrice);
                    }

                    @Override
                    public void onAdReward(TPAdInfo info) {
                        log(" onAdRewarded");
                        notifyVideoRewarded("");
                        notifyVideoCompleted();
                    }

                    @Override
                    public void onAdVideoEnd(TPAdInfo info) {
                        log(" onAdVideoEnd");
                    }

                    @Override
                    public void onAdVideoStart(TPAdInfo info) {
                        log(" onAdVideoStart");

                    }

                    @Override
                    public void onAdVideoError(TPAdInfo info, TPAdError error) {
                        log(" onAdVideoError");
                        // Marks whether the failing source is a main network before the show error
                        // is reported.
                        setShowFailMainPlat(TradPlusNetworkUtil.isTradPlusMainNetworkNames(info.adSourceName));
                        notifyShowAdError(error.getErrorCode(), error.getErrorMsg());
                    }

                    @Override
                    public void onAdClosed(TPAdInfo info) {
                        log(" onAdClosed");
                        notifyCloseVideoAd();
                    }

                    @Override
                    public void onAdClicked(TPAdInfo info) {
                        log(" onAdClicked");
                        notifyClickAd();
                    }
                });

                reportUnionRequest();
                setRotaRequestTime();
                tpReward.loadAd();
            }

            @Override
            public void onInitFail(Object o) {
                notifyRequestAdFail(-999, String.valueOf(o));
            }
        });
        return true;
    }

    @Override
    public void startShowAd() {
        log(" showAd ");
        if (ctx == null || ((Activity) ctx).isFinishing()) {
            return;
        }
        // The price is saved under the loaded source's placement id before the show, using the
        // values from the base class.
        BiddingPriceManager.getInstance().saveBiddingPrice(childPlacementId, getAdPrice(), getLosePrice(), getLosePlat());
        ((Activity) ctx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tpReward != null && tpReward.isReady()) {
                    tpReward.showAd((Activity) ctx, "");
                }
            }
        });
    }


    public void reportAdRevenue(TPAdInfo info, double ecpm) {
        // Skips a null info and any ecpm that is zero, negative or NaN.
        if (info == null || !(ecpm > 0)) {
            return;
        }
        String adSourceName = info.adSourceName;
        AdRevenueReporter.AdRevenueData revenueData = new AdRevenueReporter.AdRevenueData(ecpm, adPlatConfig.platId, adzConfig.adzCode, adSourceName);
        revenueData.setPrecisionTypeStr(info.ecpmPrecision);
        revenueData.setRotaMessage(adzConfig.setId, adzConfig.flowGroupId, adzConfig.rotaId);
        revenueData.setSecond_price_max(getMaxSecondPrice());
        revenueData.setSecond_price_backup(getMaxSecondPriceBackUp());
        AdRevenueReporter.getInstance().reportTradplusAppPurchase(revenueData);
        // The price is scaled by 1,000,000 before it is formatted, so 0.0025 becomes 2500.
        String price = PriceUtil.doubleToString(ecpm * 1000000);
        // Main network sources go to reportAdvPrice, the source named "Max" gets no per-placement
        // report, and all others are reported per TradPlus placement id; reportUnionAdvPrice runs
        // in every case.
        if (TradPlusNetworkUtil.isTradPlusMainNetworkNames(adSourceName)) {
            reportAdvPrice(price, 1);
        } else if (!TextUtils.equals(adSourceName, "Max")) {
            String tpPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(info, adzConfig.adzType);
            BiddingPriceManager.getInstance().reportPrice(tpPlacementId, price, mPid);
        }
        reportUnionAdvPrice(price);
    }

    private void setWFPlatformId(String sourceName) {
        if (TradPlusNetworkUtil.isTradPlusMainNetworkNames(sourceName)) {
            canReportData = true;
            reportRequestAd();
        } else {
            canReportData = false;
        }
    }

    private double getChildPrice(TPAdInfo info) {
        double childPrice = 0;
        // A child price is looked up only for network id "2"; other ids get 0, so the max in
        // onAdLoaded keeps the reported price.
        if ("2".equalsIgnoreCase(info.adNetworkId)) {
            String childPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(info, adzConfig.adzType);
            childPrice = BiddingPriceManager.getInstance().getChildPrice(childPlacementId, mPid);
        }
        return childPrice;
    }

    private double getFloorPrice(String adNetworkId, double sPrice) {
        // When the request is a bidding one the floor is floorPrice; otherwise it is the config
        // price.
        double fPrice = isBidding() ? floorPrice : adPlatConfig.price;
        // For ids "2" and "1" the original price is reported, the id is recorded, and the floor is
        // returned: sPrice 0.001 with a non-bidding config price of 0.002 gives 0.002. Other ids
        // return sPrice unchanged.
        if ("2".equalsIgnoreCase(adNetworkId) || "1".equalsIgnoreCase(adNetworkId)) {
            reportFilledValueEvent(adNetworkId, childPlacementId, sPrice);
            adNetWorkName = adNetworkId;
            sPrice = fPrice;
        }
        return sPrice;
    }

    @Override
    public String getAdNetworkName() {
        return adNetWorkName;
    }

    @Override
    public double getSDKPrice() {
        // A negative or NaN ecpm is reported as 0.
        return ecpm > 0 ? ecpm : 0;
    }

    @Override
    public int getMediationType() {
        return 6;
    }

    private void log(String msg) {
        LogUtil.LogDByDebug(adPlatConfig.platId + TAG + msg);
    }
}
