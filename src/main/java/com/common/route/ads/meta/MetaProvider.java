/*
 * Meta ad service contract: initialise with meteInit, then report ad revenue amounts through
 * logEvent.
 */
package com.common.route.ads.meta;

import provider.BaseProvider;

/**
 * META广告服务<br/>
 */
public interface MetaProvider extends BaseProvider {
    String TAG = "COM-MetaProvider";

    /**
     * 初始化Meta服务<br/>
     */
    void meteInit();

    /**
     * 上报广告收益打点<br/>
     * @param revenue 传入的收益金额
     */
    void logEvent(double revenue);

}
