/*
 * Real-name certification contract: starts checks (plain, with a result callback, or from a pay
 * limit), shows the pay-limit dialog and accepts manually set age-limit info.
 */
package com.common.route.certification;

import provider.BaseProvider;

import android.content.Context;
import android.content.res.Configuration;

public interface CertificationProvider extends BaseProvider {
    String TAG = "COM-CertificationProvider";

    void startCheckFromPayLimit(Context context);

    /**
     * 屏幕发生变化的的监听
     * @param context
     * @param config
     */
    void onConfigurationChanged(Context context, Configuration config);

    /**
     * The outcome of this check is returned through CertificationResultCallback.
     */
    void startCheckForResult(Context context, boolean isCheck, CertificationResultCallback callback);

    void showLimitPayDialog(final Context context);

    void setManualUnderageLimitInfo(boolean isUserAdult, boolean isThirty, int legalFrom);

    void startCheck(Context mContext);
}
