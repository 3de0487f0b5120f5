package app.provider;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer attribution SDK as the app wraps it (AppsFlyer is an outside
 * ad-attribution service): it keeps and logs every call it receives, one line each (the call's
 * name and its arguments), and sends nothing anywhere.
 */
public class AppsFlyerManager {

    private static final AppsFlyerManager instance = new AppsFlyerManager();

    private final List<String> received = new ArrayList<>();

    public static AppsFlyerManager getInstance() {
        return instance;
    }

    private synchronized void keep(String call) {
        Log.i("AppsFlyer", call);
        received.add(call);
    }

    /** The calls received so far. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public synchronized void clear() {
        received.clear();
    }

    public void init(Application application, boolean enableDebugLog) {
        keep("init " + enableDebugLog);
    }

    public void manualStartLogSession() {
        keep("manualStartLogSession");
    }

    public void onEvent(Context context, String eventName) {
        keep("onEvent " + eventName);
    }

    public void onEventNextDayStart(Context context) {
        keep("onEventNextDayStart");
    }

    public void onEventOnLineTime(Long startTime, int minute) {
        keep("onEventOnLineTime " + startTime + " " + minute);
    }

    public void onEventOnLineTimeNum(int minute) {
        keep("onEventOnLineTimeNum " + minute);
    }

    public void onEventRevenue(Context context, Float revenue, String currency, String productName, String orderId) {
        keep("onEventRevenue " + revenue + " " + currency + " " + productName + " " + orderId);
    }

    public void updateServerUninstallToken(String cloudValue) {
        keep("updateServerUninstallToken " + cloudValue);
    }

    public void onEvent(Context context, String eventName, Map<String, Object> payload) {
        keep("onEvent " + eventName + " " + payload);
    }
}
