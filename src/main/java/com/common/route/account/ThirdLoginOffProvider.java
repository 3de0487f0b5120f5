/*
 * Third-party logout contract: a log-off call and its success notification.
 */
package com.common.route.account;

import provider.BaseProvider;

/**
 * 第三方登录注销服务
 */
public interface ThirdLoginOffProvider extends BaseProvider {

    /**
     * app注销
     */
    void doLogOff();

    void doLogOffSuccess();
}
