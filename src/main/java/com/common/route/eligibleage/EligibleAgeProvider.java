/*
 * Eligible-age notice contract: shows the alert with or without a dismiss listener, dismisses it,
 * and reports the under-age limit level.
 */
package com.common.route.eligibleage;

import provider.BaseProvider;

import android.app.Activity;

import androidx.annotation.Nullable;

/**
 * 适龄提示
 */
public interface EligibleAgeProvider extends BaseProvider {


    /**
     * SDK展示
     * @param activity
     */
    void showEligibleAgeAlert(Activity activity);

    /**
     * SDK展示并且回调
     * @param activity
     * @param eligibleDismissListener
     */
    void showEligibleAgeAlert(Activity activity, @Nullable OnEligibleDismissListener eligibleDismissListener);

    /**
     * Closes an alert opened by either showEligibleAgeAlert overload.
     */
    void dismissEligibleAgeAlert();

    int getUnderAgeLimitLevelStatic();
}
