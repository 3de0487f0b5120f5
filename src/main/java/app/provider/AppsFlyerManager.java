/*
 * Forwards analytics calls to AppsFlyer as text commands through one shared instance. Each method
 * joins its name and its arguments with spaces and passes the string to AppsFlyer.receive. The
 * Application and Context arguments are never read, and a null argument appears as the text null.
 */
package app.provider;

import android.app.Application;
import android.content.Context;

import java.util.Map;

import appsflyer.AppsFlyer;

/**
 * The app's AppsFlyer integration: it passes each call, with its arguments, to AppsFlyer.
 */
public class AppsFlyerManager {

    private static final AppsFlyerManager instance = new AppsFlyerManager();

    public static AppsFlyerManager getInstance() {
        return instance;
    }

    public void init(Application application, boolean enableDebugLog) {
        AppsFlyer.receive("init " + enableDebugLog);
    }

    public void manualStartLogSession() {
        AppsFlyer.receive("manualStartLogSession");
    }

    public void onEvent(Context context, String eventName) {
        AppsFlyer.receive("onEvent " + eventName);
    }

    public void onEventNextDayStart(Context context) {
        AppsFlyer.receive("onEventNextDayStart");
    }

    /**
     * For example, startTime 1000 and minute 5 send "onEventOnLineTime 1000 5".
     */
    public void onEventOnLineTime(Long startTime, int minute) {
        AppsFlyer.receive("onEventOnLineTime " + startTime + " " + minute);
    }

    public void onEventOnLineTimeNum(int minute) {
        AppsFlyer.receive("onEventOnLineTimeNum " + minute);
    }

    public void onEventRevenue(Context context, Float revenue, String currency, String productName, String orderId) {
        AppsFlyer.receive("onEventRevenue " + revenue + " " + currency + " " + productName + " " + orderId);
    }

    public void updateServerUninstallToken(String cloudValue) {
        AppsFlyer.receive("updateServerUninstallToken " + cloudValue);
    }

    /**
     * The payload map appears in its toString form, so its entries come in the map's own iteration
     * order.
     */
    public void onEvent(Context context, String eventName, Map<String, Object> payload) {
        AppsFlyer.receive("onEvent " + eventName + " " + payload);
    }
}
