package com.common.route.age;

import provider.BaseProvider;

import android.app.Activity;

/**
 * The age prompt result reaches the caller only through ShowAgeCallBack, because showAge returns
 * nothing.
 */
public interface AgeProvider extends BaseProvider {
    String TAG = "AgeProvider";

    /**
     * 弹出填写年龄的弹出框
     * @param activity  上下文
     * @param ageType  年龄类型，一般为4
     * @param showAgeCallBack   回调
     */
    void showAge(Activity activity, String ageType, ShowAgeCallBack showAgeCallBack);

    /**
     * 设置是否开启验证年龄弹出
     * @param listener
     */
    void setAgeOptionListener(AgeOptionListener listener);

    /**
     * 如上游存在多个年龄弹出位置，通过该参数来区分传递数据
     * @return
     */
    String getAgeValue();
}
