/*
 * Announcement contract: loads announcements at the first game scene and requests again when the
 * config or network changes.
 */
package com.common.route.announcement;

import provider.BaseProvider;

import android.content.Context;

/**
 * 公共的通知接口调用
 */
public interface AnnouncementProvider extends BaseProvider {
    String TAG = "COM-AnnouncementProvider";

    /**
     * config ，网络发生变化时候需要发起请求
     */
    void onConfigChanged();

    /**
     * 在游戏第一个场景出发载入公告
     */
    void initInGameFirstSceneLoadEnd(Context context);
}
