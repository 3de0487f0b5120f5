/*
 * Loads and shows an AppLovin banner on top of BaseBannerAdapter. startRequestAd takes the
 * placement id from the first comma-separated entry of adIdVals and checks the activity and SDK
 * state. It then calls loadAd, which builds the AppLovinAdView on the UI thread, wires its
 * listeners to the base-class notify callbacks and starts the load on a background task.
 * startShowAd later puts that same view into rootView, and onPause, onResume and
 * onFinishClearCache pass lifecycle events on to it. bannerView and mPid are the state that these
 * calls share.
 */
package com.synovan.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;

import adconfig.AdCallback;
import adconfig.AdPlatConfig;
import adcore.BaseBannerAdapter;
import adtrack.AdPlatParams;
import app.channel.ScreenUtil;
import lifecycle.ActivityTracker;
import logging.LogUtil;
import logging.ThreadUtil;

public class ApplovinBannerAdapter extends BaseBannerAdapter {
  public static final int ADPLAT_ID = 657;
  public static final int ADPLAT_ID2 = 658;
  public static final int ADPLAT_ID3 = 659;
  private String mPid;
  private AppLovinAdView bannerView;

  public ApplovinBannerAdapter(ViewGroup viewGroup, Context context, AdPlatConfig adPlatConfig, AdCallback adCallback, AdPlatParams adPlatParams) {
    super(viewGroup, context, adPlatConfig, adCallback, adPlatParams);
  }

  /**
   * The view is created and its listeners are set inside one UI-thread runnable. The async load
   * task is queued from inside that runnable after bannerView is assigned, so it starts only once
   * the new view exists.
   */
  private void loadAd() {
    ((Activity)this.ctx).runOnUiThread(new Runnable() {
      public void run() {
        bannerView = new AppLovinAdView(AppLovinAdSize.BANNER, mPid);
        bannerView.setAdClickListener(new AppLovinAdClickListener() {
          public void adClicked(AppLovinAd ad) {
            log("adClicked");
            notifyClickAd();
          }
        });
        bannerView.setAdDisplayListener(new AppLovinAdDisplayListener() {
          public void adDisplayed(AppLovinAd ad) {
            log("adDisplayed");
          }

          public void adHidden(AppLovinAd ad) {
            log("adHidden");
          }
        });
        bannerView.setAdLoadListener(new AppLovinAdLoadListener() {
          public void adReceived(AppLovinAd ad) {
            log("adReceived");
            notifyRequestAdSuccess();
          }

          // The SDK error code goes to the base class with an empty message. The view is then
          // detached from any parent on the UI thread, so a failed banner does not stay in the
          // layout. The detach is skipped once the activity is finishing.
          public void failedToReceiveAd(int errorCode) {
            log("failedToReceiveAd:" + errorCode);
            notifyRequestAdFail(errorCode, "");
            if (ctx != null && !((Activity)ctx).isFinishing())
              ((Activity)ctx).runOnUiThread(new Runnable() {
                public void run() {
                  if (bannerView != null && bannerView.getParent() != null)
                    ((ViewGroup)bannerView.getParent()).removeView(bannerView);
                }
              });
          }
        });
        ThreadUtil.getInstance().startAsyncTask(new Runnable() {
          public void run() {
            if (bannerView != null)
              bannerView.loadNextAd();
          }
        });
      }
    });
  }

  private void log(String message) {
    LogUtil.LogDByDebug(this.adPlatConfig.platId + "------Applovin Banner " + message);
  }

  /**
   * The view is detached first, and its load listener is cleared before destroy, so late load
   * results no longer reach the notify methods. bannerView keeps its reference afterwards.
   */
  public void onFinishClearCache() {
    if (this.bannerView != null && this.bannerView.getParent() != null)
      ((ViewGroup)this.bannerView.getParent()).removeView(this.bannerView);
    if (this.bannerView != null) {
      this.bannerView.setAdLoadListener(null);
      this.bannerView.destroy();
    }
  }

  public void onPause() {
    if (this.bannerView != null)
      this.bannerView.pause();
  }

  public void onResume() {
    if (this.bannerView != null)
      this.bannerView.resume();
  }

  /**
   * Returns true only when loadAd was started. For example, adIdVals "abc,def" gives mPid "abc",
   * while "," splits to an empty array and returns false. If the helper's InitAtRequest is false,
   * nothing is started. If the SDK is not initialised yet, initSDK is started with an empty key
   * and this request still returns false, so a later request is needed to load.
   */
  public boolean startRequestAd() {
    int result = 1;
    String[] ids = this.adPlatConfig.adIdVals.split(",");
    if (ids.length < result) {
      result = 0;
    }else{
      this.mPid = ids[0];
      log("广告开始 pid : " + this.mPid);
      if (TextUtils.isEmpty(this.mPid)) {
        result = 0;
      }else{
        if ((this.ctx != null) && (!((Activity)this.ctx).isFinishing())) {
          if (!ApplovinSdkHelper.getInstance().InitAtRequest()) {
            result = 0;
          }else{
            if (!ApplovinSdkHelper.getInstance().isInit()) {
              ApplovinSdkHelper.getInstance().initSDK(this.ctx, "", null);
              result = 0;
            }else{
              loadAd();
            }
          }
        }else{
          result = 0;
        }
      }
    }
    return result > 0;

  }

  public void startShowAd() {
    log(" startShowAd ");
    if ((this.ctx != null) && (!((Activity)this.ctx).isFinishing())) {
      ((Activity)this.ctx).runOnUiThread(new Runnable() {
        public void run() {
          // The view is 320dp wide and as tall as AppLovin's BANNER size, centred horizontally.
          // rootView is emptied first, and notifyShowAd fires only when a view was actually added.
          RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.dip2px(ActivityTracker.getContext(), 320.0F), ScreenUtil.dip2px(ActivityTracker.getContext(), AppLovinAdSize.BANNER.getHeight()));
          params.addRule(RelativeLayout.CENTER_HORIZONTAL);
          if (rootView != null) {
            rootView.removeAllViews();
            if (bannerView != null) {
              rootView.addView(bannerView, params);
              notifyShowAd();
            }
          }
        }
      });
    }
  }
}
