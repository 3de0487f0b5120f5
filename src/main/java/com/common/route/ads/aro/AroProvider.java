package com.common.route.ads.aro;

import provider.BaseProvider;

/**
 * aro广告服务<br/>
 */
public interface AroProvider extends BaseProvider {

    /**
     * Aro打点接口触发<br/>
     *
     * @param value            支入价格，默认传入0<br/>
     * @param quantity         支付数量(默认为1)<br/>
     * @param currency         支付币种(默认是：USD),<br/>
     * @param iapId            支付的商品ID<br/>
     * @param platform_limited 支付平台渠道（默认是：0）-1表示打点到facebook-0表示打点到firebase-1表示全部都打点 <br/>
     */
    void reportPurchaseToFirebase(float value, int quantity, String currency, String iapId, int platform_limited);

}
