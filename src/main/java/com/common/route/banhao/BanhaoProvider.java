package com.common.route.banhao;

import provider.BaseProvider;

import android.app.Activity;
import android.content.Context;

import java.util.List;

/**
 * The two upstream getters must be overridden whether or not the upstream SDK is present, because
 * downstream reads the subtitle and code through them.
 */
public interface BanhaoProvider extends BaseProvider {
    /**
     * 上游接口
     * 获取app包副标题，作为下游调用，不管上游是否接入了SDK都需要对该方法进行重型，下游通过改方法拿到新的副标题
     */
    String getAppFilingsString();

    /**
     * 上游接口，获取游戏版号证号
     * 作为下游调用，不管上游是否接入了SDK都需要对该方法进行重型
     */
    String getBanhaoCode();

    /**
     * 获取需要展示版号字符串
     */
    String getBanhaoString();

    /**
     * 展示版号页面
     * @param mActivity
     */
    void showBanhao(Context mActivity);

    /**
     * 在游戏内部调用接口
     * @param context
     * @return
     */
    String getBanhaoInGame(Activity context);

    /**
     * 根据合规需求设置是否要弹出版号信息
     * @param activity
     * @return
     */
    List<String> getBanhaoByPrivacy(Activity activity);
}
