/*
 * Loads and shows a Mintegral banner through BaseBannerAdapter. startRequestAd expects app id, app
 * key and unit id as the first three comma-separated entries of adIdVals, and either starts SDK
 * initialisation or calls loadAd with the unit id. loadAd builds an MBBannerView on the UI thread,
 * sized by screen orientation, and attaches mBannerAdListener, which turns SDK events into
 * base-class notify calls. startShowAd then hands the view to addAdView. onFinishClearCache
 * releases mMBBannerView and sets it to null, and the listener checks for that null.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.BannerSize;
import com.mbridge.msdk.out.MBBannerView;
import com.mbridge.msdk.out.MBridgeIds;

import adconfig.AdCallback;
import adconfig.AdPlatConfig;
import adcore.BaseBannerAdapter;
import adcore.MintegralSdkManager;
import adtrack.AdPlatParams;
import app.channel.ScreenUtil;
import lifecycle.ActivityTracker;
import logging.LogUtil;

public class MintegralBannerAdapter extends BaseBannerAdapter {
   public static final int ADPLAT_ID = 661;
   /**
    * TAG is static, so every instance shares it, and each log call overwrites it using that
    * instance's platId.
    */
   private static String TAG = "661------Mintegral Banner ";
   private MBBannerView mMBBannerView;

   /**
    * Turns SDK events into base-class callbacks. Clicks, closes, load failures (with the fixed
    * code -999), load successes and impressions each notify the base class. Here notifyShowAd is
    * raised by the impression event, not by startShowAd.
    */
   public BannerAdListener mBannerAdListener = new BannerAdListener() {
      public void closeFullScreen(MBridgeIds ids) {
         MintegralBannerAdapter.this.log("id: " + ids + " ==showFullScreen==");
      }

      public void onClick(MBridgeIds ids) {
         MintegralBannerAdapter.this.log("id: " + ids + " onAdClicked 点击广告");
         MintegralBannerAdapter.this.notifyClickAd();
      }

      public void onCloseBanner(MBridgeIds ids) {
         MintegralBannerAdapter.this.log("id: " + ids + " onAdDismissed 关闭广告");
         MintegralBannerAdapter.this.notifyCloseAd();
      }

      public void onLeaveApp(MBridgeIds ids) {
         MintegralBannerAdapter.this.log("id: " + ids + " ==onLeaveApp==");
      }

      public void onLoadFailed(MBridgeIds ids, String msg) {
         MintegralBannerAdapter.this.log("id: " + ids + " onAdLoadFailed 请求失败  msg:" + msg);
         MintegralBannerAdapter.this.notifyRequestAdFail(-999, msg);
      }

      public void onLoadSuccessed(MBridgeIds ids) {
         // A success that arrives after onFinishClearCache has set the view to null is ignored and
         // reports nothing.
         if (MintegralBannerAdapter.this.mMBBannerView == null) {
            return;
         }

         MintegralBannerAdapter.this.log("id: " + ids + " onAdLoadSuccess 请求成功");
         String requestId = MintegralBannerAdapter.this.mMBBannerView.getRequestId();
         MintegralBannerAdapter.this.log("creativeId:" + requestId);
         // The view's request id is stored as the creative id before success is reported.
         MintegralBannerAdapter.this.setCreativeId(requestId);
         MintegralBannerAdapter.this.notifyRequestAdSuccess();
      }

      public void onLogImpression(MBridgeIds ids) {
         MintegralBannerAdapter.this.log("id: " + ids + " ==onLogImpression==");
         MintegralBannerAdapter.this.notifyShowAd();
      }

      public void showFullScreen(MBridgeIds ids) {
         MintegralBannerAdapter.this.log("id: " + ids + " ==showFullScreen==");
      }
   };

   public MintegralBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdCallback adCallback, AdPlatParams adPlatParams) {
      super(viewGroup, context, adPlatConfig, adCallback, adPlatParams);
   }

   private void loadAd(final String pid) {
      ((Activity)this.ctx).runOnUiThread(new Runnable() {
         public void run() {
            // Landscape screens get a fixed 320x50 banner, otherwise a full-width one
            boolean landscape = false;
            // Landscape is detected only when width is strictly greater than height, so a square
            // screen takes the portrait branch.
            if (ScreenUtil.getScreenWidth(ActivityTracker.getContext()) > ScreenUtil.getScreenHeight(ActivityTracker.getContext())) {
               landscape = true;
            }

            MintegralBannerAdapter.this.mMBBannerView = new MBBannerView(MintegralBannerAdapter.this.ctx);
            RelativeLayout.LayoutParams params;
            if (landscape) {
               params = new RelativeLayout.LayoutParams(ScreenUtil.dip2px(ActivityTracker.getContext(), 320.0F), ScreenUtil.dip2px(ActivityTracker.getContext(), 50.0F));
            } else {
               // Portrait banners span the parent at 56dp high.
               params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(ActivityTracker.getContext(), 56.0F));
            }

            // The banner is centred both horizontally and vertically within its RelativeLayout
            // parent.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            MintegralBannerAdapter.this.mMBBannerView.setLayoutParams(params);
            if (landscape) {
               MintegralBannerAdapter.this.mMBBannerView.init(new BannerSize(4, 320, 50), "", pid);
            } else {
               // The portrait size passes the screen width from DeviceUtil and a 56dp height
               // converted to pixels, which matches the layout height set above.
               MintegralBannerAdapter.this.mMBBannerView.init(new BannerSize(5, com.common.common.DeviceUtil.getScreenWidth(ActivityTracker.getContext()), ScreenUtil.dip2px(ActivityTracker.getContext(), 56.0F)), "", pid);
            }

            // The close button setting, refresh time and listener are all set before load(), so
            // they apply to this request.
            MintegralBannerAdapter.this.mMBBannerView.setAllowShowCloseBtn(false);
            MintegralBannerAdapter.this.mMBBannerView.setRefreshTime(0);
            MintegralBannerAdapter.this.mMBBannerView.setBannerAdListener(MintegralBannerAdapter.this.mBannerAdListener);
            MintegralBannerAdapter.this.mMBBannerView.load();
         }
      });
   }

   private void log(String message) {
      TAG = this.adPlatConfig.platId + "------Mintegral Banner ";
      LogUtil.LogDByDebug(TAG + message);
   }

   /**
    * Clears the field listener, removes the view from rootView, detaches the view's listener,
    * releases the view and sets it to null. After this, onPause and onResume do nothing and
    * onLoadSuccessed returns early.
    */
   public void onFinishClearCache() {
      if (this.mBannerAdListener != null) {
         this.mBannerAdListener = null;
      }

      if (this.rootView != null && this.mMBBannerView != null) {
         this.rootView.removeView(this.mMBBannerView);
      }

      if (this.mMBBannerView != null) {
         this.mMBBannerView.setBannerAdListener(null);
         this.mMBBannerView.release();
         this.mMBBannerView = null;
      }

   }

   public void onPause() {
      if (this.mMBBannerView != null) {
         this.mMBBannerView.onPause();
      }

   }

   public void onResume() {
      if (this.mMBBannerView != null) {
         this.mMBBannerView.onResume();
      }

   }

   /**
    * Returns true only when loadAd was started. For example, "a,k,u" uses app id "a" and loads
    * unit "u", while "a,k" has only two entries and fails. Only app id and unit id must be
    * non-empty. If the SDK is not initialised, initSDK receives the whole adIdVals string and this
    * call returns false.
    */
   public boolean startRequestAd() {
      String[] ids = this.adPlatConfig.adIdVals.split(",");
      boolean result;
      if (ids.length < 3) {
         result = false;
      }else{
         String appId = ids[0];
         String appKey = ids[1];
         String unitId = ids[2];
         log(" unitid: " + unitId);
         if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(unitId)) {
            if ((this.ctx != null) && (!((Activity)this.ctx).isFinishing())) {
               if (!MintegralSdkManager.getInstance().isInit()) {
                  MintegralSdkManager.getInstance().initSDK(this.ctx, this.adPlatConfig.adIdVals, null);
                  result = false;
               }else{
                  loadAd(unitId);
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

   /**
    * Only hands the view to addAdView; notifyShowAd comes later, from onLogImpression.
    */
   public void startShowAd() {
      this.log(" startShowAd ");
      if ((this.ctx != null) && (!((Activity)this.ctx).isFinishing())) {
         ((Activity)this.ctx).runOnUiThread(new Runnable() {
            public void run() {
               if (MintegralBannerAdapter.this.mMBBannerView != null) {
                  MintegralBannerAdapter.this.addAdView(MintegralBannerAdapter.this.mMBBannerView);
               }

            }
         });
      }
   }
}
