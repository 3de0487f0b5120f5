/*
 * Ad tracking contract that reports game info and ad revenue, split between the Admob and Max
 * sources.
 */
package com.common.route.ads.track;

import provider.BaseProvider;

/**
 * 广告API接口
 */
public interface OpTrackProvider extends BaseProvider {

     void reportGameInfo(String info);
    /**
     * 上报Admob广告收益
     */
     void reportAdmobPurchase(double price, final String adsType);

    /**
     * 上报Max广告收益
     */
     void reportMaxPurchase(double price, final String adsType);

}
