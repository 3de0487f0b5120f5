/*
 * Adapts the AppsFlyerProvider interface to the AppsFlyerManager singleton: every method forwards
 * its arguments unchanged to AppsFlyerManager.getInstance() and returns nothing. The class keeps
 * no state of its own. Any required order of calls, and what happens on null arguments, is decided
 * by AppsFlyerManager.
 */
package app.provider;

import android.app.Application;
import android.content.Context;

import com.common.route.statistic.af.AppsFlyerProvider;

import java.util.Map;

public class AppsFlyerProviderImpl implements AppsFlyerProvider {
    @Override
    public void initSDK(Application application, boolean enableDebugLog) {
        AppsFlyerManager.getInstance().init(application,enableDebugLog);
    }

    @Override
    public void manualStartLogSession() {
        AppsFlyerManager.getInstance().manualStartLogSession();
    }

    @Override
    public void onEvent(Context context, String eventName) {
        AppsFlyerManager.getInstance().onEvent(context,eventName);
    }

    @Override
    public void onEventNextDayStart(Context context) {
        AppsFlyerManager.getInstance().onEventNextDayStart(context);
    }

    @Override
    public void onEventOnLineTime(Long startTime, int minute) {
        AppsFlyerManager.getInstance().onEventOnLineTime(startTime,minute);
    }

    @Override
    public void onEventOnLineTimeNum(int minute) {
        AppsFlyerManager.getInstance().onEventOnLineTimeNum(minute);
    }

    /**
     * Revenue is forwarded as a boxed Float, so a null amount reaches AppsFlyerManager untouched.
     */
    @Override
    public void onEventRevenue(Context context, Float revenue, String currency, String productName, String orderId) {
        AppsFlyerManager.getInstance().onEventRevenue(context,revenue,currency,productName,orderId);
    }

    @Override
    public void updateServerUninstallToken(String cloudValue) {
        AppsFlyerManager.getInstance().updateServerUninstallToken(cloudValue);
    }

    /**
     * Same event path as the two-argument onEvent, with the extra payload map passed through as
     * given.
     */
    @Override
    public void onEvent(Context context, String eventName, Map<String, Object> payload) {
        AppsFlyerManager.getInstance().onEvent(context,eventName,payload);
    }
}
