/*
 * Anti-addiction contract whose single call starts an asynchronous under-age identity check.
 */
package com.common.route.antiaddication;

import provider.BaseProvider;

/**
 * 防沉迷
 */
public interface AntiAddictionProvider extends BaseProvider {
    String TAG = "COM-AntiAddictionProvider";

    /**
     *  异步回调控制是否需要验证身份
     */
    void startUnderAgeCheck();
}
