/*
 * Routes ad events between the ad slots that actually serve an ad and the slots the game asked
 * for, because several slots share one cache pool. show() picks the slot to serve. When the served
 * code differs, its success callback stores the requested code in showShareAdzCode. Later show,
 * click, reward and close events go through getCurrentShowAdsCode, so the listener of the
 * requested slot receives them; onCloseAd then clears the mapping. Load results fan out to every
 * code in the shared pool. A reward countdown runs on the main-thread handler while a video slot
 * plays a video; it pauses in the background and resumes in the foreground.
 */
package app.ads;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import app.channel.utils.AppForegroundMonitor;
import app.channel.utils.CalcUtils;
import logging.AdRecorder;
import logging.DeviceStatus;
import logging.LogUtil;

import java.util.HashSet;

import lifecycle.ActivityTracker;
import lifecycle.AppStateListener;

import adtrack.AdListener;

/**
 * Acts as the single AdListener for all slots, and getDAUInterstitialVideoListener hands out this
 * same object; each event is forwarded to one of three slot listeners chosen by code.
 */
public class DauShowAdsManager implements AdListener {
   private final String TAG = "DAUShowAdsManager ";
   /**
    * Volatile so the double-checked locking in getInstance never exposes a partly built instance.
    */
   private volatile static DauShowAdsManager instance;
   private AdListener dauCustomVideoListener;
   private AdListener dauVideoListener;
   private AdListener dauInterstitialListener;
   // 观察者，如果不是UI线程，则需要放在handler队列中
   private final Handler handler = new Handler(Looper.getMainLooper());
   /**
    * Requested slot code while a different real slot is on screen; empty means events keep their
    * real code. Set only in onTryShowSuccess and cleared when show starts and when an ad closes.
    */
   private String showShareAdzCode = "";
   /**
    * Remaining countdown in milliseconds; reduced at each pause by the time the segment ran.
    */
   private long videoPlayTimeLeft;
   /**
    * elapsedRealtime timestamp of when the current countdown segment began, so sleep time is
    * counted but wall-clock changes are not.
    */
   private long videoLastStartTime;
   /**
    * True only while a countdown is pending; onVideoRewarded reads it to decide whether to record
    * a reward.
    */
   private boolean isUserVideoTimer = false;

   public static DauShowAdsManager getInstance() {
      if (instance == null) {
         synchronized (DauShowAdsManager.class) {
            if (instance == null) {
               instance = new DauShowAdsManager();
            }
         }
      }
      return instance;
   }

   /**
    * The constructor subscribes to app foreground changes through ActivityTracker's context, so
    * the first getInstance call depends on that context being available.
    */
   private DauShowAdsManager() {
      // 应用前后台监听
      AppForegroundMonitor.getInstance(ActivityTracker.getContext()).addListener(new AppStateListener() {
         @Override
         public void onAppEnterBackground() {
            // 进入后台
            pauseVideoPlayTimer();
         }

         @Override
         public void onAppEnterForeground() {
            // 进入前台
            resumeVideoPlayTimer();
         }
      });
   }

   /**
    * Maps a code to its listener: VIDEO3 to the custom video listener, VIDEO to the video
    * listener, and INTERSTITAL, INTERSTITAL4 and INTERSTITAL5 to the interstitial listener. Null,
    * empty and any other code, including VIDEO8 and INTERSTITAL8, give null, so those events reach
    * no listener.
    */
   private AdListener getOriginBaseListener(String adzCode) {
      if (TextUtils.isEmpty(adzCode)) {
         return null;
      }
      switch (adzCode) {
         case "VIDEO3":
            return dauCustomVideoListener;
         case "VIDEO":
            return dauVideoListener;
         case "INTERSTITAL":
         case "INTERSTITAL4":
         case "INTERSTITAL5":
            return dauInterstitialListener;
      }
      return null;
   }

   public AdListener getDAUInterstitialVideoListener() {
      return this;
   }

   @Override
   public void onAdLoad(String realAdzCode) {
      // First notifies the slot that loaded. Then, for each other code in its share pool, notifies
      // that slot too, because it can now show the same cached ad.
      AdListener baseListener = getOriginBaseListener(realAdzCode);
      if (baseListener != null) {
         baseListener.onAdLoad(realAdzCode);
      }

      HashSet<String> shareAdzCodes = AdsController.getInstance().getIntVideoShareCachePools(realAdzCode);
      log(" onAdLoad realAdzCode " + realAdzCode + " hashSet " + shareAdzCodes);
      if (shareAdzCodes != null) {
         for (String shareAdzCode : shareAdzCodes) {
            // Skips empty entries and the loading code itself, so its listener is not told twice.
            if (!TextUtils.isEmpty(shareAdzCode) && !TextUtils.equals(shareAdzCode, realAdzCode)) {
               AdListener shareListener = getOriginBaseListener(shareAdzCode);
               // Only exact INTERSTITAL and VIDEO entries are gated across types by
               // currentSceneCanVideoAllToIn1(0). Example: VIDEO loads with pool {VIDEO,
               // INTERSTITAL, VIDEO3}; VIDEO is skipped, INTERSTITAL is told only if the scene
               // allows, and VIDEO3 is told directly. INTERSTITAL4 would also be told directly.
               if (TextUtils.equals(shareAdzCode, "INTERSTITAL") && realAdzCode.contains("VIDEO")) {
                  if (AdsController.getInstance().currentSceneCanVideoAllToIn1(0) && shareListener != null) {
                     shareListener.onAdLoad(shareAdzCode);
                  }
               } else if (TextUtils.equals(shareAdzCode, "VIDEO") && realAdzCode.contains("INTERSTITAL")) {
                  if (AdsController.getInstance().currentSceneCanVideoAllToIn1(0) && shareListener != null) {
                     shareListener.onAdLoad(shareAdzCode);
                  }
               } else {
                  if (shareListener != null) {
                     shareListener.onAdLoad(shareAdzCode);
                  }
               }
            }
         }
      }
   }

   @Override
   public void onAdLoadFailed(String realAdzCode, String errorReason) {
      // Same fan-out and the same cross-type gating as onAdLoad, so every slot in the pool learns
      // the failure with its own code.
      AdListener baseListener = getOriginBaseListener(realAdzCode);
      if (baseListener != null) {
         baseListener.onAdLoadFailed(realAdzCode, errorReason);
      }

      HashSet<String> shareAdzCodes = AdsController.getInstance().getIntVideoShareCachePools(realAdzCode);
      log(" onAdLoadFailed realAdzCode " + realAdzCode + " hashSet " + shareAdzCodes);
      if (shareAdzCodes != null) {
         for (String shareAdzCode : shareAdzCodes) {
            if (!TextUtils.isEmpty(shareAdzCode) && !TextUtils.equals(shareAdzCode, realAdzCode)) {
               AdListener shareListener = getOriginBaseListener(shareAdzCode);
               if (TextUtils.equals(shareAdzCode, "INTERSTITAL") && realAdzCode.contains("VIDEO")) {
                  if (AdsController.getInstance().currentSceneCanVideoAllToIn1(0) && shareListener != null) {
                     shareListener.onAdLoadFailed(shareAdzCode, errorReason);
                  }
               } else if (TextUtils.equals(shareAdzCode, "VIDEO") && realAdzCode.contains("INTERSTITAL")) {
                  if (AdsController.getInstance().currentSceneCanVideoAllToIn1(0) && shareListener != null) {
                     shareListener.onAdLoadFailed(shareAdzCode, errorReason);
                  }
               } else {
                  if (shareListener != null) {
                     shareListener.onAdLoadFailed(shareAdzCode, errorReason);
                  }
               }
            }
         }
      }
   }

   @Override
   public void onShowAd(String realAdzCode) {
      // From here on, events use the requested code. Example: show("VIDEO") served by INTERSTITAL
      // stores VIDEO, so the VIDEO listener gets onShowAd("VIDEO").
      String expectAdzCode = getCurrentShowAdsCode(realAdzCode);
      if (!TextUtils.isEmpty(expectAdzCode) && expectAdzCode.contains("INTERSTITAL")) {
         AdsController.getInstance().reportGameAdsBack(expectAdzCode);
      }

      // When an interstitial slot stands in for a requested video, the reward is recorded at show
      // time, since no countdown runs for it.
      if (isIntToVideo(realAdzCode, expectAdzCode)) {
         // 用插屏位展示视频
         AdRecorder.recordVideoAdReward();
      }
      // Matching is by substring, so VIDEO3 and VIDEO8 count as video too.
      if (isTargetAd(realAdzCode, expectAdzCode, "VIDEO")) {
         // 视频到视频
         startVideoPlayTimerTask();
      }

      AdListener baseListener = getOriginBaseListener(expectAdzCode);
      if (baseListener != null) {
         baseListener.onShowAd(expectAdzCode);
      }
      log(" onShowAd adzCode " + realAdzCode + " expectAdzCode " + expectAdzCode);
   }

   @Override
   public void onClickAd(String realAdzCode) {
      String expectAdzCode = getCurrentShowAdsCode(realAdzCode);
      AdListener baseListener = getOriginBaseListener(expectAdzCode);
      if (baseListener != null) {
         baseListener.onClickAd(expectAdzCode);
      }

      log(" onClickAd adzCode " + realAdzCode + " expectAdzCode " + expectAdzCode);
   }

   @Override
   public void onVideoCompleted(String realAdzCode) {
      String expectAdzCode = getCurrentShowAdsCode(realAdzCode);
      AdListener baseListener = getOriginBaseListener(expectAdzCode);
      if (baseListener != null) {
         baseListener.onVideoCompleted(expectAdzCode);
      }

      log(" onVideoCompleted realAdzCode " + realAdzCode + " expectAdzCode " + expectAdzCode);
   }

   @Override
   public void onVideoRewarded(String realAdzCode, String rewardName) {
      // The reward is recorded here only if the countdown is still pending. If it already fired,
      // it cleared isUserVideoTimer and recorded the reward itself, so no second record is made.
      String expectAdzCode = getCurrentShowAdsCode(realAdzCode);
      AdListener baseListener = getOriginBaseListener(expectAdzCode);
      if (baseListener != null) {
         baseListener.onVideoRewarded(expectAdzCode, rewardName);
      }
      if (isTargetAd(realAdzCode, expectAdzCode, "VIDEO")) {
         if (isUserVideoTimer) {
            AdRecorder.recordVideoAdReward();
         }
         stopVideoPlayTimerTask();
      }

      log(" onVideoRewarded realAdzCode " + realAdzCode + " expectAdzCode " + expectAdzCode);
   }

   @Override
   public void onCloseAd(final String realAdzCode) {
      // The mapping is still set at this point; it is cleared only at the end of this method.
      final String expectAdzCode = getCurrentShowAdsCode(realAdzCode);
      if (isIntToVideo(realAdzCode, expectAdzCode)) {
         // 用插屏位展示视频
         onVideoCompleted(realAdzCode);
         onVideoRewarded(realAdzCode, "");
         AdRecorder.recordVideoAdClose();
      }

      if (isTargetAd(realAdzCode, expectAdzCode, "VIDEO")) {
         AdRecorder.recordVideoAdClose();
         stopVideoPlayTimerTask();
      }

      AdListener baseListener = getOriginBaseListener(expectAdzCode);
      if (baseListener != null) {
         baseListener.onCloseAd(expectAdzCode);
      }

      // When another pool slot served the ad, one more request is made for the requested slot to
      // refill it. A video served in an interstitial slot is excluded.
      if (!TextUtils.isEmpty(realAdzCode)
            && !TextUtils.isEmpty(expectAdzCode)
            && !TextUtils.equals(realAdzCode, expectAdzCode)
            && !isVideoToInt(realAdzCode, expectAdzCode)) {
         // 共用缓冲池 实际adzCode和期望的 adzCode不同( 不包括视频展示插屏位的)
         log(" 共用缓冲池，额外发起一次探价 realAdzCode " + realAdzCode + " expectAdzCode " + expectAdzCode);
         // onAdCloseRequest always runs on the main thread; it is called directly when already
         // there and posted otherwise.
         if (Looper.getMainLooper() == Looper.myLooper()) {
            AdsController.getInstance().onAdCloseRequest(expectAdzCode);
         } else {
            handler.post(new Runnable() {
               @Override
               public void run() {
                  AdsController.getInstance().onAdCloseRequest(expectAdzCode);
               }
            });
         }
      }
      // Cleared after all forwarding, so the next ad's events keep their own code until a new show
      // sets a mapping.
      setShowShareAdzCode("");
      log(" onCloseAd realAdzCode " + realAdzCode + " expectAdzCode " + expectAdzCode);
   }

   public void show(final String expectShowAdzCode) {
      // Drops any mapping left from an ad that never closed.
      setShowShareAdzCode("");
      if (TextUtils.equals(expectShowAdzCode, "INTERSTITAL")
          && AdsController.getInstance().isBeginIntExploratory()) {
         // 进行探价
         realShowAds("INTERSTITAL8", null);
         return;
      } else if (TextUtils.equals(expectShowAdzCode, "VIDEO")
                 && AdsController.getInstance().isBeginVideoExploratory()) {
         realShowAds("VIDEO8", null);
         return;
      }
      AdsController.getInstance().reportGameAdsRequest(expectShowAdzCode);
      // getShowComparePriceAdzCode chooses which slot actually serves the requested one; the
      // callback then tells whether that worked.
      realShowAds(AdsController.getInstance().getShowComparePriceAdzCode(expectShowAdzCode), new AdListener.ShowCallback() {
         @Override
         public void onTryShowFailed(String realAdzCode, String errorReason) {
            log(" onTryShowFailed realAdzCode " + realAdzCode + " errorReason " + errorReason + " expectShowAdzCode " + expectShowAdzCode);
            AdsController.getInstance().checkVideoButtonStatus();
            onCloseAd(expectShowAdzCode);
         }

         @Override
         public void onTryShowSuccess(String realAdzCode, double price) {
            log(" onTryShowSuccess realAdzCode " + realAdzCode + " expectShowAdzCode " + expectShowAdzCode + " price " + price);
            if (TextUtils.isEmpty(realAdzCode)) {
               setShowShareAdzCode("");
               return;
            }
            final boolean isDifferent = !TextUtils.equals(realAdzCode, expectShowAdzCode);
            setShowShareAdzCode(isDifferent ? expectShowAdzCode : "");
            if (isDifferent && !isVideoToInt(realAdzCode, expectShowAdzCode)) {
               // 共用缓冲池 实际adzCode和期望的 adzCode不同 并且不是视频去展示插屏位
               // 实时更新显示时候的价格
               log(" 共用缓冲池 更新探价价格：price " + price + " realAdzCode " + realAdzCode + " expectShowAdzCode " + expectShowAdzCode);
               // The shown price is stored against the requested slot whenever another slot served
               // it, except for a video served in an interstitial slot.
               AdsController.getInstance().upDateIntVideoExploratoryPrice(expectShowAdzCode, price);
            }
         }
      });
   }

   // 视频 真 展示 插屏位幕 期望adzCode不一样
   public boolean isVideoToInt(String realAdzCode) {
      return isVideoToInt(realAdzCode, getCurrentShowAdsCode(realAdzCode));
   }

   /**
    * True only when both codes are non-empty and differ, neither contains an exploratory 8
    * variant, the real code contains VIDEO and the requested code contains INTERSTITAL. Example:
    * (VIDEO, INTERSTITAL4) is true and (VIDEO8, INTERSTITAL) is false.
    */
   public boolean isVideoToInt(String realAdzCode, String expectAdzCode) {
      return !TextUtils.isEmpty(realAdzCode)
             && !TextUtils.isEmpty(expectAdzCode)
             && !TextUtils.equals(realAdzCode, expectAdzCode)
             && !realAdzCode.contains("INTERSTITAL8")
             && !expectAdzCode.contains("INTERSTITAL8")
             && !realAdzCode.contains("VIDEO8")
             && !expectAdzCode.contains("VIDEO8")
             && realAdzCode.contains("VIDEO")
             && expectAdzCode.contains("INTERSTITAL");
   }

   // 插屏位 真 展示 视频幕 期望adzCode不一样
   public boolean isIntToVideo(String realAdzCode) {
      return isIntToVideo(realAdzCode, getCurrentShowAdsCode(realAdzCode));
   }

   /**
    * Mirror of isVideoToInt: here the real code must contain INTERSTITAL and the requested code
    * VIDEO. Example: (INTERSTITAL5, VIDEO3) is true.
    */
   public boolean isIntToVideo(String realAdzCode, String expectAdzCode) {
      return !TextUtils.isEmpty(realAdzCode)
             && !TextUtils.isEmpty(expectAdzCode)
             && !TextUtils.equals(realAdzCode, expectAdzCode)
             && !realAdzCode.contains("INTERSTITAL8")
             && !expectAdzCode.contains("INTERSTITAL8")
             && !realAdzCode.contains("VIDEO8")
             && !expectAdzCode.contains("VIDEO8")
             && realAdzCode.contains("INTERSTITAL")
             && expectAdzCode.contains("VIDEO");
   }

   // 真实adzCode 期望adzCode
   public boolean isTargetAd(String realAdzCode, String expectAdzCode, String target) {
      // Substring test on both codes, so (VIDEO3, VIDEO) with target VIDEO is true; empty or null
      // codes give false.
      return !TextUtils.isEmpty(expectAdzCode)
             && !TextUtils.isEmpty(realAdzCode)
             && expectAdzCode.contains(target)
             && realAdzCode.contains(target);
   }

   private void setShowShareAdzCode(String showShareAdzCode) {
      this.showShareAdzCode = showShareAdzCode;
   }

   /**
    * Returns the stored requested code only for real INTERSTITAL or VIDEO codes that are not 8
    * variants. Example: with VIDEO stored, INTERSTITAL5 maps to VIDEO, while VIDEO8 and any code
    * containing neither word come back unchanged.
    */
   public String getCurrentShowAdsCode(final String realAdzCode) {
      if (TextUtils.isEmpty(showShareAdzCode)) {
         return realAdzCode;
      } else {
         if (!TextUtils.isEmpty(realAdzCode)
             && (realAdzCode.contains("INTERSTITAL") || realAdzCode.contains("VIDEO"))
             && !realAdzCode.contains("INTERSTITAL8")
             && !realAdzCode.contains("VIDEO8")) {
            return showShareAdzCode;
         }
         return realAdzCode;
      }
   }

   /**
    * Dispatches by code to the matching AdsController show call. For an unknown code it only logs,
    * and the callback is never invoked.
    */
   private void realShowAds(final String adzCode, final AdListener.ShowCallback callback) {
      log(" realShowAds show adzCode " + adzCode);
      switch (adzCode) {
         case "VIDEO3":
            AdsController.getInstance().showCustomVideo(callback);
            break;
         case "VIDEO":
         case "VIDEO8":
            AdsController.getInstance().showVideo(callback);
            break;
         case "INTERSTITAL4":
            AdsController.getInstance().showInterstitial4(callback);
            break;
         case "INTERSTITAL5":
            AdsController.getInstance().showGamePlayInterstitial(callback);
            break;
         case "INTERSTITAL":
         case "INTERSTITAL8":
            AdsController.getInstance().showInterstitial(callback);
            break;
         default:
            log(" realShowAds no adzCode " + adzCode);
            break;
      }
   }

   private void log(String log) {
      LogUtil.LogDByDebug(TAG + log);
   }

   /**
    * Subtracts the time the running segment took and floors at zero. Example: 45000 ms left,
    * started at 10000, paused at 25000 gives 30000.
    */
   private void calculateLeftPlayTime() {
      long playTime = SystemClock.elapsedRealtime() - videoLastStartTime;
      videoPlayTimeLeft = videoPlayTimeLeft - playTime;
      videoPlayTimeLeft = videoPlayTimeLeft < 0 ? 0 : videoPlayTimeLeft;
   }

   /**
    * Remaining time is computed before the pending runnable is removed, so resume can post only
    * what is left.
    */
   private void pauseVideoPlayTimer() {
      if (isUserVideoTimer && handler != null) {
         calculateLeftPlayTime();
         handler.removeCallbacks(videoFinishRunnable);
         LogUtil.LogDByDebug("ShowAds  pauseVideoPlayTimer");
      }
   }

   private void resumeVideoPlayTimer() {
      // Nothing is posted when no time is left, and isUserVideoTimer then stays true.
      if (isUserVideoTimer && videoPlayTimeLeft > 0 && handler != null) {
         videoLastStartTime = SystemClock.elapsedRealtime();
         handler.postDelayed(videoFinishRunnable, videoPlayTimeLeft);
         LogUtil.LogDByDebug("ShowAds  resumeVideoPlayTimer videoPlayTimeLeft " + videoPlayTimeLeft);
      }
   }

   /**
    * Resets the remaining time and the flag even when no countdown was pending.
    */
   private void stopVideoPlayTimerTask() {
      if (isUserVideoTimer && handler != null) {
         handler.removeCallbacks(videoFinishRunnable);
         LogUtil.LogDByDebug("ShowAds  stopVideoPlayTimerTask");
      }
      isUserVideoTimer = false;
      videoPlayTimeLeft = 0;
   }

   private void startVideoPlayTimerTask() {
      if (handler != null) {
         // The online parameter is a count of seconds. Parsing uses 45 as its fallback, and a
         // value of zero or below is also replaced by 45. Example: "30" gives 30000 ms.
         String videoTiming = DeviceStatus.getOnlineParamsFormLaunch("online_ad_game_reward");
         long timing = CalcUtils.parseLong(videoTiming, 45L);
         timing = timing > 0 ? timing : 45;
         videoPlayTimeLeft = timing * 1000;
         isUserVideoTimer = true;
         videoLastStartTime = SystemClock.elapsedRealtime();
         LogUtil.LogDByDebug("ShowAds  startVideoPlayTimerTask videoPlayTimeLeft " + videoPlayTimeLeft);
         handler.postDelayed(videoFinishRunnable, videoPlayTimeLeft);
      }
   }

   /**
    * State is cleared before the reward is recorded, so a later onVideoRewarded for the same video
    * finds the flag false and does not record again.
    */
   private Runnable videoFinishRunnable = new Runnable() {
      @Override
      public void run() {
         isUserVideoTimer = false;
         videoPlayTimeLeft = 0;
         AdRecorder.recordVideoAdReward();
         LogUtil.LogDByDebug("ShowAds  VideoPlayTimerTask CountDown Over");
      }
   };

   /**
    * Replaces the listener for the VIDEO code; passing null stops forwarding to that slot.
    */
   public void setDauVideoListener(AdListener dauVideoListener) {
      this.dauVideoListener = dauVideoListener;
   }

   public void setDauCustomVideoListener(AdListener dauCustomVideoListener) {
      this.dauCustomVideoListener = dauCustomVideoListener;
   }

   public void setDauInterstitialListener(AdListener dauInterstitialListener) {
      this.dauInterstitialListener = dauInterstitialListener;
   }
}
