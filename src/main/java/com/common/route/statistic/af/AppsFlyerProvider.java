/*
 * Declares the calls the SDK makes into an AppsFlyer implementation: a one-time initialisation
 * with an optional debug log, a manual session start, named events and the uninstall token.
 */
package com.common.route.statistic.af;

import android.app.Application;
import android.content.Context;

import java.util.Map;

import provider.BaseProvider;

/**
 * AppsFlyer attribution and events.
 */
public interface AppsFlyerProvider extends BaseProvider {

    void initSDK(Application application, boolean enableDebugLog);

    void manualStartLogSession();

    void onEvent(Context context, String eventName);

    void onEventNextDayStart(Context context);

    void onEventOnLineTime(Long startTime, int minute);

    void onEventOnLineTimeNum(int minute);

    void onEventRevenue(Context context, Float revenue, String currency, String productName, String orderId);

    void updateServerUninstallToken(String cloudValue);

    /**
     * Overloads the two-argument onEvent with a payload map whose values are untyped Objects.
     */
    void onEvent(Context context, String eventName, Map<String, Object> payload);
}
