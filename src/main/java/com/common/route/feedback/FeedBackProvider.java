/*
 * Customer feedback contract: opens the feedback screen, stores and reads back a game-info string
 * for the support system, and reports whether feedback is enabled.
 */
package com.common.route.feedback;

import provider.BaseProvider;

import android.content.Context;

public interface FeedBackProvider extends BaseProvider {

    /**
     * 在合规服务初始化成功后调用
     * @param context
     */
    void showFeedback(Context context);

    /**
     * 设置服务器信息给客服系统，用于客服系统区分运营信息，非必填
     * @param data   用户的id加游戏的id，或者其他服务器加密信息
     */
    void setGameInfo(String data);

    /**
     * 获取服务器信息，用于统计反馈服务的信息
     */
    String getGameInfo();

    /**
     * 上游是否开启反馈服务的情况，用于下游做拦截
     */
    boolean isShowFeedback();
}
