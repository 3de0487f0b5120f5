package com.common.route.applog;

import provider.BaseProvider;

import android.content.Context;

import java.util.Map;

/**
 * 数据采集接口化
 */
public interface ApplogProvider extends BaseProvider {

    /**
     * 数据采集需要再application中初始化，不能再子进程中初始化
     *
     * @param context
     */
    void initApplog(final Context context);

    /**
     * key的值为 com.common.manager.ApplogEvent里面的key，如果该key不存在则上传不要进行任何处理
     *
     * @param key 发生的场景
     * @param value
     */
    void onEvent(String key, Map<String, Object> value);

    /**
     * 统计玩家游戏时长，最好在心跳中进行限制<br/>
     *
     * @param time
     */
    void onEventOnLineTimeNum(int time);

    /**
     * 如果还有服务调用这个方法统计,需要先初始化服务
     */
    void keyBehaviors(String type);

    /**
     * Unlike the other event methods this one needs a Context. The final modifier on an interface
     * parameter binds nothing, so implementations may declare it either way. Its name makes it a
     * next-day start event.
     */
    void onEventNextDayStart(final Context context);

    /**
     * pay 注册服务
     * @param type
     */
    void registerPay(String type);

    /**
     * 支付数据上报
     * 支付成功就上报
     *
     * @param type          支付类型
     * @param orderid       支付订单号
     * @param productid     商品id
     * @param type_num      支付次数
     * @param money_code    货币类型
     * @param is_first
     * @param product_money 支付商品的价格
     */


    void eventPayPurchase(String type, String orderid, String productid, int type_num, String money_code, boolean is_first, float product_money);

    /**
     * 测试的时候调用服务
     */
    void testEvents();

    /**
     * 在初始化服务后执行
     * @param playerId
     */
    void setUserId(String playerId);
}
