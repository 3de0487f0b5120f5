/*
 * Declares the ad service contract reached through BaseProvider. It bundles lifecycle hooks
 * (application and activity init, pause, resume, destroy, configuration and memory events,
 * activity results) with request, readiness and show calls for banners, interstitials, rewarded
 * videos, offer walls, feed and native ads. Readiness checks return a boolean or an int status.
 * Feed ad results come back through AdsFeedCallback rather than as a return value.
 */
package com.common.route.ads;

import provider.BaseProvider;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.common.route.ads.callback.AdsFeedCallback;
import com.common.route.ads.info.FeedAdsInfo;

/*
 * 广告服务
 * */
public interface AdsManagerProvider extends BaseProvider {
    int getDrawVideoButtonStatus();

    void showDrawVideo();

    /**
     * Video-only counterpart of the remove-ads family: getRemoveVideoAds, setRemoveVideoAds,
     * isOpenRemoveVideoAds and setRestoreVideoAds mirror getRemoveAdsState, setRemoveAds,
     * isOpenRemoveAds and setRestoreAds.
     */
    int getRemoveVideoAds();

    void setRemoveVideoAds();

    boolean isOpenRemoveVideoAds();

    void setRestoreVideoAds();

    void showIconAds();

    boolean isShowGameAdsBtn();

    void adsGameAdsApiStatic(String unitId, String type, String package_name);

    void adsGameAdStatusCallBack(String unitId, String type, String status);

    int getBannerHeight();

    void onConfigurationChanged(Context context, Configuration config);

    void initInGameFirstSceneLoadEnd(Context context);

    /**
     * Per-media-id overload of the parameterless isVideoReady; requestVideo and trackVideo take
     * the same id.
     */
    boolean isVideoReady(int mediaId);

    void startRquestAds(Context context);

    boolean isAllowShowVideo();

    void setBannerDstY(int y);

    boolean canShowNative(Context context);

    void modeLevel(String type, String mode);

    void willShowInterstitial();

    /**
     * Takes the same arguments as showInterstitial but returns a boolean, whereas showInterstitial
     * returns nothing.
     */
    boolean showInterstitialResult(String unitId, String frequencyType, String type);

    void closeInterstitial();

    /**
     * One of several init entry points, alongside initAds(Context), initAdsInAllProcess and
     * initAdsAfterColdLaunch, which differ here only by name and argument type.
     */
    void initAds(Application application);

    boolean isVideoReady();

    void willInitSplash(Context context);

    void onDestroySplash(Context context);

    void onEnterGame(String placeId);

    void onNewEvent(String event);

    void initAds(Context context);

    void onPause();

    void onResume();

    void onDestory();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void initAdsAfterColdLaunch(Context context);

    void onTrimMemory(int level);

    boolean playVideoStatic(boolean showBtn, String placeId);

    boolean offWallAdsIsReady(String placement);

    void requestOfferWallAds(String placement);

    boolean isSupportOfferWallAds();

    void showOfferWallAdsPage(String placement);

    void trackOfferWallAds(String placement, int count);

    void showCustomizeUmp();

    int getRemoveAdsState();

    void setRemoveAds();

    boolean isOpenRemoveAds();

    void setRestoreAds();

    void showBanner(int gravity, boolean isShowPointLine);

    void hideBanner();

    boolean interstitialIsReady(String adSence, String placeId);

    boolean interstitialIsShow();

    void exitInterstitial();

    boolean isNoInterstitial();

    void showInterstitial(String unitId, String frequencyType, String type);

    void requestVideoAds();

    String getVideoRewardStatus();

    void initAdsInAllProcess(Application context);

    boolean isShowVideo();

    void showVideo(int adSence, String placeId);

    void requestVideo(int mediaId);

    boolean isNoPlayInterstitial();

    void trackVideo(int mediaId, String unitId);

    void onGameActDestroy();

    void StarActPause();

    void StarActResume();

    /**
     * Returns nothing; loaded feed ads are handed over through adsFeedCallback.
     */
    void requestFeedAds(Context context, String unitId, int adCount, AdsFeedCallback adsFeedCallback);

    /**
     * Reports one FeedAdsInfo.TrackType event for the feed ad at adIndex, together with the view
     * it is shown in.
     */
    void trackFeedAds(FeedAdsInfo.TrackType type, int adIndex, View view);

    void showNatGameAd(float x, float y, float rotation, float scale);

    void hideNatGameAd();

    void showMiniGame();

}
