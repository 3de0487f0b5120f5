/*
 * Declares the contract for feed and native ads shown on game-over and similar screens, keyed
 * throughout by an int feedId. An implementation is initialised with an Activity and a
 * FrameLayout. Callers then load, show, position, hide and remove individual feeds by id. Many
 * calls have a Static twin or a New variant with a different signature. Status queries return ints
 * rather than booleans, except loadFeedNative.
 */
package com.common.route.feednative;

import provider.BaseProvider;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * gameover数据接入
 */
public interface FeedNativeProvider extends BaseProvider {
    void init(Activity activity, FrameLayout frameLayout);

    /**
     * Configuration for one feedId arrives as parallel int arrays: show flags, ad flags,
     * frequency, icon type, icon width and icon height.
     */
    int showFeedStatic(int feedId, int[] showFeedStatic, int[] adsStatic, int[] frequency, int[] iconType, int[] iconWidth, int[] iconHeight);

    int getFeedStatusStatic(int feedId, int type);

    /**
     * Positions and sizes a feed by id; setFeedWidgetRectNew instead takes a name and a showType,
     * and no y.
     */
    void setFeedWidgetRect(int feedId, int x, int y, int width,int hight);

    void setFeedWidgetRectNew(int x, String name, int feedId, int width, int higth, int showType);

    void initGameOverBigAdsStatic();

    /*
     * Android 广告配置统一修改
     * 广告看板
     * 整体改造）核心：在 上游 中去请求gameover 等原生广告的ARO的按钮文本、adsId4个参数，直接传入给下游<br/>
     *  广告看板）上游直接请求ARO的按钮文本、adsId4个参数，下游不再请求 文档中有标注<br/>
     *  下游后后续通过FeedApi的api拿到这些参数<br/>
     *<br/>
     * */
    void requestGameOverBigAdsStatic();

    void initFeedAdsStatic(int feedId, int type);

    void removeNativeWidget(int feedId);

    void removeAdsStatic(int feedId, int type, ViewGroup layParent);

    void setFeedVisible(int feedId, boolean isVisible);

    void setFeedVisibleStatic(int feedId, boolean isVisible);

    void removeFeedWidgetStatic(int feedId);

    void showFeedNative(int feedId, int type, int type2);
    /*
     * Android 广告配置统一修改<br/>
     * 整体改造）核心：在 上游 中去请求gameover 等原生广告的ARO的按钮文本、adsId4个参数，直接传入给下游<br/>
     *  1.新场景das接入, iconStrBg 背景色<br/>
     * */
    int loadAndShowNewIconAndStreamerAdsStatic(String st, int type, int i2, int i3, int width, int height);

    /*
     * Android 广告配置统一修改<br/>
     * 整体改造）核心：在 上游 中去请求gameover 等原生广告的ARO的按钮文本、adsId4个参数，直接传入给下游<br/>
     * */
    void removeNewIconAndStreamerAdsStatic(String st, int type);

    /*
     * Android 广告配置统一修改<br/>
     * 整体改造）核心：在 上游 中去请求gameover 等原生广告的ARO的按钮文本、adsId4个参数，直接传入给下游<br/>
     *  3.数据接入;参数exId,txtVisibility,txtColor,btnStrBg不再使用<br/>
     *  ps:原生广告FeedView setBigFeedViewColor<br/>
     *  不再使用<br/>
     * */
    void setBigFeedViewColor(int feedId, String btnStrBg, int txtColor, int txtVisibility, int exId);

    int canLoadAdsDataStatic(int feedId, int type);

    /**
     * Boolean form of the load call; loadFeedNativeNew takes the same arguments but returns an int
     * status.
     */
    boolean loadFeedNative(int feedId, int width, int height);

    int loadFeedNativeNew(int feedId, int width, int height);

    void initVideoAds(Context context);

    /*
     * 因上下游确认把新效果的图标和原生的gameover界面区分开，所以必须反复初始化Feed，所以增加这个接口<br/>
     * 这个接口不继承任何基类<br/>
     * */
    void initGameOverBigAds(Context context, boolean isLoad, boolean isNative);

    /*
     * 用于新落地页版本<br/>
     * @return FeedWidget唯一id，可以存放到widget数组，作为removeFeedWidget传入参数
     * */
    int createFeedWidget();
}
