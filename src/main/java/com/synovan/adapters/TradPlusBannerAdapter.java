/*
 * Runs TradPlus mediated banners in either waterfall or client-side bidding mode, chosen by
 * isBidding. startRequestAd takes the app key and placement id from adIdVals, creates a TPBanner
 * with a listener and loads it. onAdLoaded works out the eCPM, applies a floor, records which
 * network filled and reports success, while onAdImpression reports revenue through
 * reportAdRevenue. getSDKPrice, getAdNetworkName and getExtraReportParameter expose values set
 * during that flow. startShowAd saves bidding prices before adding the banner view.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.tradplus.ads.base.bean.TPAdError;
import com.tradplus.ads.base.bean.TPAdInfo;
import com.tradplus.ads.open.banner.BannerAdListener;
import com.tradplus.ads.open.banner.TPBanner;

import java.util.HashMap;

import adconfig.AdCallback;
import adconfig.AdPlatConfig;
import adconfig.VirIds;
import adcore.BaseBannerAdapter;
import adcore.TradPlusSdkManager;
import adtrack.AdPlatParams;
import app.channel.PriceUtil;
import bidding.BiddingPriceManager;
import logging.AdRevenueReporter;
import logging.AdRevenueReporter.AdRevenueData;
import logging.LogUtil;
import logging.TpVirIdManager;
import logging.TradPlusNetworkUtil;

public class TradPlusBannerAdapter extends BaseBannerAdapter {
   public static final int ADPLAT_C2S_ID = 284;
   public static final int ADPLAT_ID = 744;
   private String adNetWorkName = "";
   private String childPlacementId;
   private double ecpm = 0.0D;
   /**
    * Written from SDK callbacks through setBidPlatformId and read through getExtraReportParameter;
    * each request clears this same map rather than replacing it.
    */
   private volatile HashMap<String, Object> extraReportParameter = new HashMap<>();
   private String mPid;
   private VirIds mVirIds;
   private TPBanner tpBanner;

   public TradPlusBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdCallback adCallback, AdPlatParams adPlatParams) {
      super(viewGroup, context, adPlatConfig, adCallback, adPlatParams);
   }

   /**
    * A stored child price is looked up only for network id "2", keyed by its TradPlus placement id
    * and mPid. Any other network yields 0, so the max in onAdLoaded then falls back to the SDK
    * ecpm.
    */
   private double getChildPrice(TPAdInfo info) {
      double price;
      if ("2".equalsIgnoreCase(info.adNetworkId)) {
         String tpPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(info, this.adzConfig.adzType);
         price = BiddingPriceManager.getInstance().getChildPrice(tpPlacementId, this.mPid);
      } else {
         price = 0.0D;
      }

      return price;
   }

   // Only networks "1" and "2" are raised to the floor price
   private double getFloorPrice(String networkId, double price) {
      // The floor is floorPrice when bidding and adPlatConfig.price otherwise. For networks "1"
      // and "2", the filled value is reported with the original price and adNetWorkName is set.
      // For example, in waterfall with price 0.0008 and config price 0.001, network "2" gets 0.001
      // while network "5" keeps 0.0008.
      double floor = price;
      if (this.isBidding()) {
         floor = this.floorPrice;
      } else {
         floor = this.adPlatConfig.price;
      }

      if (!"2".equalsIgnoreCase(networkId) && !"1".equalsIgnoreCase(networkId)) {
         floor = price;
      } else {
         this.reportFilledValueEvent(networkId, this.childPlacementId, price);
         this.adNetWorkName = networkId;
      }

      return floor;
   }

   private void log(String message) {
      String prefix;
      if (this.isBidding()) {
         prefix = this.adPlatConfig.platId + "------Tradplus C2S Banner ";
      } else {
         prefix = this.adPlatConfig.platId + "------Tradplus Banner ";
      }

      LogUtil.LogDByDebug(prefix + message);
   }

   /**
    * Sources in TradPlus's main network list may report data directly. Any other source is
    * reported only under its virtual ids, and only when mVirIds was found for the child placement.
    * Bidding reports are then allowed only when its bidding flag is 1, and the virtual platform,
    * zone and id go into extraReportParameter. Without virtual ids, neither kind of report is
    * allowed.
    */
   private void setBidPlatformId(String adSourceName) {
      if (TradPlusNetworkUtil.isTradPlusMainNetworkNames(adSourceName)) {
         this.canReportData = true;
      } else {
         this.canReportData = false;
         if (this.mVirIds == null) {
            this.canReportBidding = false;
         } else {
            if (this.mVirIds.bidding == 1) {
               this.canReportBidding = true;
            } else {
               this.canReportBidding = false;
            }

            this.extraReportParameter.put("platformId", this.mVirIds.platformId);
            this.extraReportParameter.put("adzPlat", this.mVirIds.adzPlat);
            this.extraReportParameter.put("adIdVals", this.mVirIds.virId);
            this.extraReportParameter.put("isSubPlat", 6);
            this.extraReportParameter.put("pPlatId", this.adPlatConfig.platId);
         }
      }

   }

   /**
    * Waterfall variant: a main-network fill also reports the request here, while onAdLoadFailed
    * reports it on failure.
    */
   private void setWFPlatformId(String adSourceName) {
      if (TradPlusNetworkUtil.isTradPlusMainNetworkNames(adSourceName)) {
         this.canReportData = true;
         this.reportRequestAd();
      } else {
         this.canReportData = false;
      }

   }

   public String getAdNetworkName() {
      return this.adNetWorkName;
   }

   public HashMap<String, Object> getExtraReportParameter() {
      return this.extraReportParameter;
   }

   public int getMediationType() {
      return 6;
   }

   /**
    * ecpm holds the per-impression value computed in onAdLoaded and is reset to 0 at each request;
    * zero or negative values are returned as 0.
    */
   public double getSDKPrice() {
      double price;
      if (this.ecpm > 0.0D) {
         price = this.ecpm;
      } else {
         price = 0.0D;
      }

      return price;
   }

   public boolean isCacheRequest() {
      return false;
   }

   public void onFinishClearCache() {
      this.log(" onFinishClearCache");
      // Removal and onDestroy happen only when both rootView and tpBanner are set, and tpBanner
      // keeps its reference afterwards.
      if (this.rootView != null && this.tpBanner != null) {
         this.rootView.removeView(this.tpBanner);
         this.tpBanner.onDestroy();
      }

   }

   /**
    * Revenue here is per impression. It goes to the revenue reporter, then is multiplied by
    * 1,000,000 for price reports, so 0.002 becomes 2000.0 before PriceUtil formats it. Main
    * networks report it as the advertiser price, and other sources except "Max" are reported to
    * BiddingPriceManager under their placement id. The union price is reported in every case.
    */
   public void reportAdRevenue(TPAdInfo info, double revenue) {
      if (info != null && revenue > 0.0D) {
         String adSourceName = info.adSourceName;
         AdRevenueData revenueData = new AdRevenueData(revenue, this.adPlatConfig.platId, this.adzConfig.adzCode, adSourceName);
         revenueData.setPrecisionTypeStr(info.ecpmPrecision);
         revenueData.setRotaMessage(this.adzConfig.setId, this.adzConfig.flowGroupId, this.adzConfig.rotaId);
         revenueData.setSecond_price_max(this.getMaxSecondPrice());
         revenueData.setSecond_price_backup(this.getMaxSecondPriceBackUp());
         AdRevenueReporter.getInstance().reportTradplusAppPurchase(revenueData);
         String price = PriceUtil.formatDouble(revenue * 1000000.0D);
         if (TradPlusNetworkUtil.isTradPlusMainNetworkNames(adSourceName)) {
            this.reportAdvPrice(price, 1);
         } else if (!TextUtils.equals(adSourceName, "Max")) {
            String tpPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(info, this.adzConfig.adzType);
            BiddingPriceManager.getInstance().reportPrice(tpPlacementId, price, this.mPid);
         }

         this.reportUnionAdvPrice(price);
      }

   }

   /**
    * Returns true only once tpBanner.loadAd has been called. Each request makes a fresh TPBanner
    * and listener and resets adNetWorkName and ecpm, so values from an earlier fill are not
    * reused. If the SDK is not initialised, initSDK is started with the app key and the call
    * returns false. For example, "key,pid" loads pid, while "key" alone fails.
    */
   public boolean startRequestAd() {
      this.log(" 广告开始");
      this.extraReportParameter.clear();
      String[] ids = this.adPlatConfig.adIdVals.split(",");
      boolean result;
      if (ids.length < 2) {
         result = false;
      }else{
         String appKey = ids[0];
         String pid = ids[1];
         this.log("appkey : " + appKey);
         this.log("pid : " + pid);
         this.mPid = pid;
         if (!TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(pid)) {
            if ((this.ctx != null) && (!((Activity)this.ctx).isFinishing())) {
               if (!TradPlusSdkManager.getInstance().isInit()) {
                  TradPlusSdkManager.getInstance().initSDK(this.ctx, appKey, null);
                  result = false;
               }else{
                  this.log("start load");
                  this.adNetWorkName = "";
                  this.ecpm = 0.0D;
                  this.tpBanner = new TPBanner((Activity)this.ctx);
                  this.tpBanner.setAdListener(new BannerAdListener() {
                     public void onAdClicked(TPAdInfo info) {
                        TradPlusBannerAdapter.this.log(" onAdClicked ");
                        TradPlusBannerAdapter.this.notifyClickAd();
                     }

                     public void onAdClosed(TPAdInfo info) {
                        TradPlusBannerAdapter.this.log(" onAdClosed ");
                     }

                     public void onAdImpression(TPAdInfo info) {
                        TradPlusBannerAdapter.this.log(" onAdImpression ");
                        TradPlusBannerAdapter.this.notifyShowAd();
                        // info.ecpm is per thousand impressions, so dividing by 1000 gives
                        // per-impression revenue; a missing or zero value falls back to
                        // getAdPrice.
                        double revenue = PriceUtil.parseDouble(info.ecpm, 0.0D) / 1000.0D;
                        if (!(revenue > 0.0D)) {
                           revenue = TradPlusBannerAdapter.this.getAdPrice();
                        }

                        TradPlusBannerAdapter.this.reportAdRevenue(info, revenue);
                     }

                     public void onAdLoadFailed(TPAdError error) {
                        TradPlusBannerAdapter.this.log(" onAdLoadFailed 请求失败 code:" + error.getErrorCode() + " msg " + error.getErrorMsg());
                        if (!TradPlusBannerAdapter.this.isBidding()) {
                           TradPlusBannerAdapter.this.reportRequestAd();
                        }

                        TradPlusBannerAdapter.this.notifyRequestAdFail(error.getErrorCode(), error.getErrorMsg());
                     }

                     public void onAdLoaded(TPAdInfo info) {
                        // A null info is reported as a load failure with code -999.
                        if (info == null) {
                           TradPlusBannerAdapter.this.notifyRequestAdFail(-999, "");
                        }else{
                           TradPlusBannerAdapter.this.log(" onAdLoaded adSourceName " + info.adSourceName + " adSourceId " + info.adSourceId + " ecpm " + info.ecpm + " isBiddingNetwork " + info.isBiddingNetwork);
                           TradPlusBannerAdapter.this.childPlacementId = TradPlusSdkManager.getInstance().getTpPlacementId(info, TradPlusBannerAdapter.this.adzConfig.adzType);
                           TradPlusBannerAdapter.this.mVirIds = TpVirIdManager.getInstance().getTpVirIdsByUnionId(TradPlusBannerAdapter.this.childPlacementId, pid);
                           // The larger of the SDK ecpm and the stored child price is taken and
                           // converted to a per-impression value. For example, ecpm "1.5" and
                           // child price 2.0 give 2.0 / 1000 = 0.002.
                           double maxEcpm = Math.max(PriceUtil.parseDouble(info.ecpm, 0.0D), TradPlusBannerAdapter.this.getChildPrice(info));
                           TradPlusBannerAdapter.this.ecpm = maxEcpm / 1000.0D;
                           if (!TradPlusBannerAdapter.this.isBidding()) {
                              // In waterfall, a value at or below the configured price is passed
                              // through getFloorPrice, and success is reported without a price.
                              if (TradPlusBannerAdapter.this.ecpm <= TradPlusBannerAdapter.this.adPlatConfig.price) {
                                 TradPlusBannerAdapter.this.ecpm = TradPlusBannerAdapter.this.getFloorPrice(info.adNetworkId, TradPlusBannerAdapter.this.ecpm);
                              }

                              TradPlusBannerAdapter.this.setWFPlatformId(info.adSourceName);
                              TradPlusBannerAdapter.this.notifyRequestAdSuccess();
                           }else{
                              // In bidding, the comparison uses floorPrice, and success carries
                              // ecpm as the bid, which is also reported to the union.
                              if (TradPlusBannerAdapter.this.ecpm <= TradPlusBannerAdapter.this.floorPrice) {
                                 TradPlusBannerAdapter.this.ecpm = TradPlusBannerAdapter.this.getFloorPrice(info.adNetworkId, TradPlusBannerAdapter.this.ecpm);
                              }

                              TradPlusBannerAdapter.this.setBidPlatformId(info.adSourceName);
                              TradPlusBannerAdapter.this.notifyRequestAdSuccess(TradPlusBannerAdapter.this.ecpm);
                              TradPlusBannerAdapter.this.reportUnionBidRequestSuccess(TradPlusBannerAdapter.this.ecpm);
                           }
                        }

                     }

                     public void onAdShowFailed(TPAdError error, TPAdInfo info) {
                        TradPlusBannerAdapter.this.log(" onAdShowFailed ");
                        // info.adSourceName decides whether the show failure is counted against
                        // the main platform.
                        TradPlusBannerAdapter.this.setShowFailMainPlat(TradPlusNetworkUtil.isTradPlusMainNetworkNames(info.adSourceName));
                        TradPlusBannerAdapter.this.notifyShowAdError(error.getErrorCode(), error.getErrorMsg());
                     }

                     public void onBannerRefreshed() {
                        TradPlusBannerAdapter.this.log(" onBannerRefreshed ");
                     }
                  });
                  // Request reports and the rota request time are recorded before loadAd is
                  // called.
                  if (this.isBidding()) {
                     this.reportChildBidRequest();
                     this.reportUnionBidRequest();
                  } else {
                     this.reportUnionRequest();
                  }

                  this.log("isOpenAutoRefresh : " + this.tpBanner.isOpenAutoRefresh());
                  this.setRotaRequestTime();
                  this.tpBanner.loadAd(pid);
                  result = true;
               }
            }else{
               result = false;
            }
         }else{
            result = false;
         }
      }

      return result;
   }

   public void startShowAd() {
      this.log(" startShowAd ");
      if ((this.ctx != null) && (!((Activity)this.ctx).isFinishing())) {
         // The placement's price, losing price and losing platform are saved to
         // BiddingPriceManager before showing. On the UI thread, tpBanner is then detached from
         // any earlier parent before addAdView, since an Android view can have only one parent.
         BiddingPriceManager.getInstance().saveBiddingPrice(this.childPlacementId, this.getAdPrice(), this.getLosePrice(), this.getLosePlat());
         ((Activity)this.ctx).runOnUiThread(new Runnable() {
            public void run() {
               TradPlusBannerAdapter.this.log(" showBannerView");
               if (TradPlusBannerAdapter.this.tpBanner != null) {
                  ViewGroup parent = (ViewGroup)TradPlusBannerAdapter.this.tpBanner.getParent();
                  if (parent != null) {
                     parent.removeView(TradPlusBannerAdapter.this.tpBanner);
                  }

                  TradPlusBannerAdapter.this.addAdView(TradPlusBannerAdapter.this.tpBanner);
               }

            }
         });
      }

   }
}
