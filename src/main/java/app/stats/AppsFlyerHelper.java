/*
 * Forwards attribution events to an AppsFlyerProvider obtained from ProviderRouter, behind a
 * static initialization gate. initSDK must run first. Until it sets the initialized flag, every
 * event method logs and returns without reaching the provider. All methods share one cached
 * provider reference, and while it is null each call quietly does nothing.
 */
package app.stats;

import android.app.Application;
import android.content.Context;

import com.common.route.statistic.af.AppsFlyerProvider;

import java.util.Map;

import lifecycle.ActivityTracker;
import router.ProviderRouter;
import app.channel.AppLogger;

public class AppsFlyerHelper {

    private static AppsFlyerProvider provider;
    /**
     * Set by initSDK even when no provider was found, so later calls pass the gate and then skip
     * silently at the null check.
     */
    private static boolean initialized = false;

    /**
     * delayReport is passed through unchanged; StatisticHelper.init reads it from the
     * delayReportStatistic feature flag.
     */
    public static void initSDK(Application application, boolean delayReport) {
        log("initSDK");
        AppsFlyerProvider provider = getProvider();
        if (provider != null) {
            provider.initSDK(application, delayReport);
        }
        initialized = true;
    }

    public static void onNextDayStart(Context context) {
        if (!isInitialized()) {

            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("上报留存");
        AppsFlyerProvider provider = getProvider();
        if (provider != null) {
            provider.onEventNextDayStart(context);
        }
    }

    public static void onEvent(String tag) {
        if (!isInitialized()) {

            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("onEvent事件统计:" + tag);
        AppsFlyerProvider provider = getProvider();
        if (provider != null) {
            // Uses the tracked Application as the context, not one supplied by the caller.
            provider.onEvent(ActivityTracker.getApplication(), tag);
        }
    }

    /**
     * map must be non-null because it is turned into a string for the log line before the provider
     * is called; dispatchEvent only calls this after checking its params.
     */
    public static void onEventWithParams(String tag, Map<String, Object> map) {
        if (!isInitialized()) {

            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("onEvent事件统计:" + tag + " map:" + map.toString());
        AppsFlyerProvider provider = getProvider();
        if (provider != null) {
            provider.onEvent(ActivityTracker.getApplication(), tag, map);
        }
    }

    public static void startManualLogSession() {

        if (!isInitialized()) {
            log("Appsflyer 未初始化，manualStartLogSession事件不通知");
            return;
        }
        AppsFlyerProvider provider = getProvider();
        if (provider != null) {
            provider.manualStartLogSession();
        }
    }

    /**
     * uploadLevel is the app-run level from StatisticHelper.onAppRunLevel, counted 1 to 30 in
     * LevelConfigHolder.
     */
    public static void onOnLineTimeLevel(int uploadLevel) {
        if (!isInitialized()) {

            log("Appsflyer 未初始化，不入库事件");
            return;
        }
        log("上报在线时长等级 level:" + uploadLevel);
        AppsFlyerProvider provider = getProvider();
        if (provider != null) {
            provider.onEventOnLineTimeNum(uploadLevel);
        }
    }

    /**
     * Only a non-null result is cached, so while no provider is registered the router is asked
     * again on every call.
     */
    private static AppsFlyerProvider getProvider() {
        if (provider == null) {
            provider = ProviderRouter.getInstance().getProvider(AppsFlyerProvider.class);
        }
        return provider;
    }

    private static boolean isInitialized() {
        return initialized;
    }

    public static void log(String msg) {
        AppLogger.debug("COM-AppsFlyerProvider", msg);
    }

}
