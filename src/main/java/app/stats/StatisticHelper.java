/*
 * Central entry point for analytics. init wires up AppsFlyerHelper, UserPropertyProvider and
 * online-time tracking, and every report method funnels into dispatchEvent, either directly or on
 * a shared background executor. dispatchEvent filters events, notifies AdsManagerHelper and pulls
 * game and level data from certain events. It then routes each event to AppsFlyer,
 * EventUploadHelper and UserPropertyProvider according to the attribution flag and the platform
 * flags checked by matchesFlags. Several lifecycle and game-level methods only log.
 */
package app.stats;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.common.common.ScreenUtil;
import com.common.common.helper.AdsManagerHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import adevent.AdShowEventHelper;
import app.crypto.XorCodec;
import lifecycle.ActivityTracker;
import app.core.FeatureFlags;
import convert.MapConverter;
import tiktok.TikTokBusiness;
import app.channel.AppLogger;
import utils.DurationRecorder;
import app.channel.PriceUtil;

import task.Task2;
import task.TaskExecutor;

public class StatisticHelper {
    /**
     * Created lazily by getExecutor and shared by every asynchronous report.
     */
    private static volatile ExecutorService executor;

    public static void initWithActivity(Activity act) {
        log("统计SDK初始化(GameAct)");
    }

    public static void init(Context ctx) {
        log("统计SDK初始化(Application)");
        // Read once at startup and passed to AppsFlyerHelper.initSDK, which must run here before
        // any event can reach AppsFlyer.
        boolean delayReport = FeatureFlags.getBoolean("delayReportStatistic", false);
        Application app = ActivityTracker.getApplication();
        AppsFlyerHelper.initSDK(app, delayReport);
        Context context = ActivityTracker.getApplication();
        UserPropertyProvider.init(context);
        // Only OnlineTimeHelper gets the caller's context; the other two get the tracked
        // Application.
        new OnlineTimeHelper().init(ctx);
    }

    public static void onNextDayStart(Context ctx) {
        AppsFlyerHelper.onNextDayStart(ctx);
    }

    public static void setDebugMode(boolean isDebug) {
        log("设置Debug模式:" + isDebug);
    }

    public static void onPageStart(String pageName) {
        log("统计SDK-页面开始");
    }

    public static void onPageEnd(String pageName) {
        log("统计SDK-页面结束");
    }

    public static void onAppForeground() {
        log("统计SDK进入前台");
        // When this flag is on, returning to the foreground also sends AppsFlyer's next-day-start
        // report.
        if (FeatureFlags.getBoolean("onAppEnterForegroundReportDayStart", false)) {
            onNextDayStart(ActivityTracker.getApplication());
        }
        // Reads the value stored under the key that onAppBackground records. If it is absent, the
        // event is sent without background_duration.
        Long duration = DurationRecorder.getInstance().getDuration("app_background");
        HashMap<String, Object> properties = new HashMap<>();
        if (duration != null) {
            properties.put("background_duration", duration);

            // Sent on the executor with the current time as the event date and flag 0, which
            // matchesFlags treats as all platforms.
            reportEventAsync("app_foreground", properties, new Date(), 0);
        } else {
            reportEventAsync("app_foreground", properties, new Date(), 0);
        }
        ApmHelper.track("app_foreground_apm", null);
    }

    /**
     * Sends straight to UserPropertyProvider and skips the filters, the flags and the other
     * platforms; a null params map sends nothing.
     */
    public static void reportEventWithContext(Context ctx, String eventId, HashMap<String, Object> params) {

        if (AppLogger.enabled) {
            log("统计SDK-事件统计：" + eventId + ",param:" + params);
        }
        if (params != null) {
            UserPropertyProvider.track(eventId, MapConverter.convert(params), null);
        }
    }

    public static void onAppBackground(Context ctx) {
        log("统计SDK进入后台");
        HashMap<String, Object> properties = new HashMap<>();
        // Attaches the last event seen by EventFilterManager and merges its parameters into the
        // same map, so a parameter named last_event would overwrite the id.
        String eventId = EventFilterManager.getInstance().getLastEventId();
        HashMap<String, Object> params = EventFilterManager.getInstance().getLastEventParams();
        if (eventId != null) {
            properties.put("last_event", eventId);
            if (params != null) {
                properties.putAll(params);
            }
        }
        // Reported synchronously before the timestamp is recorded, which lets onAppForeground
        // later read how long the app stayed in the background.
        reportEvent("app_background", properties, 0);

        DurationRecorder.getInstance().record("app_background", System.currentTimeMillis());
        ApmHelper.track("app_background_apm", null);
    }

    /**
     * Reads the att key as the attribution flag; see handleAttributeEvent.
     */
    public static void reportEvent(String eventId, HashMap<String, Object> params, int... flags) {

        handleAttributeEvent(eventId, params, null, flags);
    }

    /**
     * Takes the attribution flag directly, so any att key in params is kept and sent as an
     * ordinary property.
     */
    public static void reportEventWithAttribute(String eventId, HashMap<String, Object> params, boolean isAttribute, int... flags) {

        dispatchEvent(eventId, params, isAttribute, null, flags);
    }

    /**
     * Reads att through PriceUtil.toBoolean with false as the default, then removes it from the
     * caller's own map so it is never sent as a property. Example: a map holding att and x is
     * dispatched with only x.
     */
    private static void handleAttributeEvent(String eventId, HashMap<String, Object> params, Date date, int... flags) {

        boolean isAttribute = false;
        if (params != null && params.containsKey("att")) {
            isAttribute = PriceUtil.toBoolean(params.get("att"), false);
            params.remove("att");
        }
        dispatchEvent(eventId, params, isAttribute, date, flags);
    }

    /**
     * 异步上报事件
     */
    public static void reportEventWithFlags(String eventId, HashMap<String, Object> params, int... flags) {

        reportEventAsync(eventId, params, null, flags);
    }

    /**
     * The map is handed to the worker thread by reference, and the att key may be removed there.
     * date is null for reportEventWithFlags and the current time for onAppForeground.
     */
    public static void reportEventAsync(String eventId, HashMap<String, Object> params, Date date, int... flags) {

        getExecutor().execute(new Task2("COM-StatisticHelper") {
            @Override
            public void execute() {
                reportEventInternal(eventId, params, date, flags);
            }
        });
    }

    /**
     * Runs on the calling thread; reportEventAsync calls it from the executor.
     */
    public static void reportEventInternal(String eventId, HashMap<String, Object> params, Date date, int[] flags) {

        handleAttributeEvent(eventId, params, date, flags);
    }

    public static void reportSimpleEvent(String eventId, int... flags) {

        // Passes an empty map rather than null, so dispatchEvent applies its normal filtering and
        // routing.
        reportEvent(eventId, new HashMap<>(), flags);
    }

    public static void logWarning(String message) {
        AppLogger.warn("COM-StatisticHelper", message);
    }

    public static void logPurchaseInfo(Float currency, String service, String product, String commerceType) {
        log("统计SDK-上报购买信息：" + currency + ",contentType:" + service + ",contentId:" + product + ",currency:" + commerceType);
    }

    public static void logPurchaseItem(String productId, int num, double price) {
        log("统计SDK-购买道具:" + productId + ", number:" + num + ", price" + price);
    }

    /**
     * Copies only top-level keys, so nested objects and arrays stay as org.json values. Malformed
     * JSON throws inside the try, and the event is dropped after the stack trace is printed.
     */
    public static void reportJsonEvent(String eventId, String params, int... flags) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            JSONObject jsonObject = new JSONObject(params);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = jsonObject.get(key);
                map.put(key, value);
            }
            reportEvent(eventId, map, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void log(String msg) {
        AppLogger.debug("COM-StatisticHelper", msg);
    }

    /**
     * Event names that trigger UserPropertyProvider.flush. dispatchEvent loads them once from
     * online config, and they are then kept for the life of the process.
     */
    private static volatile ArrayList<String> flushEvents;
    public static void onGameLevelStart(String levelId) {

        log("统计SDK-游戏等级开始");
    }

    public static void onGameLevelFinished(String levelId) {

        log("统计SDK-游戏等级完成");
    }

    public static void onGameLevelFailed(String levelId) {

        log("统计SDK-游戏等级失败");
    }

    public static void onAppRunLevel(int level) {
        log("统计SDK-App使用时长等级:" + level);
        // AppsFlyer and TikTok get the level through their own calls. The dispatch below uses
        // flags 1 and 4 with isAttribute true, so it reaches UserPropertyProvider and
        // EventUploadHelper but not AppsFlyerHelper.onEventWithParams, because 3 is not in the
        // list.
        AppsFlyerHelper.onOnLineTimeLevel(level);
        TikTokBusiness.getInstance().eventLogAppRun(level);
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("level", level);
        dispatchEvent("app_run_level", properties, true, null, 1, 4);
    }

    public static ExecutorService getExecutor() {
        // Double-checked locking on the volatile field means only one executor is created, even
        // when the first calls race.
        if (executor == null) {
            synchronized (StatisticHelper.class) {
                if (executor == null) {
                    executor = TaskExecutor.create("COM-StatisticHelper");
                }
            }
        }
        return executor;
    }

    private static void dispatchEvent(String eventId, HashMap<String, Object> params, boolean isAttribute, Date date, int... flags) {
        // A null map is retried as an empty one through reportSimpleEvent, which re-enters this
        // method via reportEvent.
        if (params == null) {
            log("统计SDK-新统计参数为空，执行onNewEvent(eventId, platforms)函数");
            reportSimpleEvent(eventId, flags);
            return;
        }
        // Events rejected by either filter still notify AdsManagerHelper.onNewEvent, so the ads
        // side sees every event that reaches this point, filtered or not.
        if (!EventFilterManager.getInstance().isAllowed(eventId, params, flags)) {
            if (AppLogger.isVerbose()) {
                log("统计SDK-新统计：" + eventId + " [SET FILTER], properties:" + params.toString());
            }
            AdsManagerHelper.getInstance().onNewEvent(eventId);
            return;
        }
        if (AdShowEventHelper.isFiltered(eventId, params)) {
            if (AppLogger.isVerbose()) {
                log("统计SDK-新统计：AdShowEvent ：" + eventId + " [SET FILTER], properties:" + params.toString());
            }
            AdsManagerHelper.getInstance().onNewEvent(eventId);
            return;
        }
        AdsManagerHelper.getInstance().onNewEvent(eventId);

        // The outgoing name may differ from eventId, and all routing and checks below use the
        // returned name.
        String finalEventId = AdShowEventHelper.getEventId(eventId, params);
        if (AppLogger.enabled) {
            if (TextUtils.equals("app_launch", finalEventId)) {
                logWarning("统计SDK-新统计：" + finalEventId + ", properties:" + params.toString() + ". isAttribute:" + isAttribute);
            } else {
                log("统计SDK-新统计：" + finalEventId + ", properties:" + params.toString() + ". isAttribute:" + isAttribute);
            }
        }
        // 游戏开始
        if ("start".equals(finalEventId)) {
            try {
                // Builds JSON from the map to read game_name. A missing key throws JSONException,
                // which is printed, and the event is still reported below.
                JSONObject jsonObject = new JSONObject(params);
                String gameName = jsonObject.getString("game_name");
                if (AppLogger.enabled) {
                    AppLogger.debug("COM-StatisticHelper", "COMEnterGameManagerImp---onEnterGame---gameName:" + gameName);
                }
                AdsManagerHelper.getInstance().onEnterGame(gameName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 游戏等级开始
        } else if ("game_start".equals(finalEventId) || "game_continue".equals(finalEventId)) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                String modeLevel = jsonObject.getString("mode_level");
                if (AppLogger.enabled) {
                    AppLogger.debug("COM-StatisticHelper", "COMEnterGameManagerImp---onEnterLevel---level:" + modeLevel);
                }
                // Passes the event name so the ads side can tell a start from a continue; a
                // missing mode_level is handled like a missing game_name above.
                AdsManagerHelper.getInstance().modeLevel(finalEventId, modeLevel);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The attribution platforms are reached only when isAttribute is true and the flags allow
        // them: 3 for AppsFlyer, 4 for EventUploadHelper.
        if (isAttribute) {
            if (matchesFlags(3, flags)) {
                AppsFlyerHelper.onEventWithParams(finalEventId, params);
            }
            if (matchesFlags(4, flags)) {
                EventUploadHelper.onEvent(finalEventId, params);
            }
        }
        // Flag 1 sends to UserPropertyProvider whatever isAttribute is, using the supplied date,
        // which may be null.
        if (matchesFlags(1, flags)) {
            UserPropertyProvider.track(finalEventId, MapConverter.convert(params), date);

            // 首次使用时从在线参数读取事件列表，命中时调用 flush
            if (flushEvents == null) {
                ArrayList<String> events = new ArrayList<>();
                // The config key is decoded at runtime with XorCodec, and PriceUtil.getString is
                // given "" as its default.
                String data = PriceUtil.getString(ScreenUtil.getOnlineConfigParams(XorCodec.xorDecode(new byte[]{(byte) 0x87, (byte) 0x81, (byte) 0x97, (byte) 0xbc, (byte) 0x85, (byte) 0x8f, (byte) 0x96, (byte) 0x90, (byte) 0x8b, (byte) 0xbc, (byte) 0x86, (byte) 0x95, (byte) 0x86, (byte) 0x8d, (byte) 0x97, (byte) 0x90}, new byte[]{(byte) 0xe3})), "");
                if (AppLogger.enabled) {
                    Log.d("COM-StatisticHelper", "在线获取的FLUSH_EVENTS为：" + data);
                }
                if (!TextUtils.isEmpty(data)) {
                    // Full-width commas are normalized so either separator works. Example: "a，b ,
                    // c" becomes [a, b, c]. An empty value leaves an empty list, which is still
                    // cached, so the config is not read again.
                    data = data.replace("，", ",");
                    String[] names = data.split(",");
                    for (String name : names) {
                        events.add(name.trim());
                    }
                }
                if (AppLogger.enabled) {
                    Log.d("COM-StatisticHelper", "FLUSH_EVENTS为：" + events.toString());
                }
                flushEvents = events;
            }
            // Matches against the final event name, after any renaming by AdShowEventHelper.
            if (flushEvents.contains(finalEventId)) {
                UserPropertyProvider.flush();
            }
        }
    }

    public static void onEmptyEvent(String eventId, String params) {
        // do nothing
    }

    /**
     * No flags, an empty array or a single 0 means every platform. Otherwise target must appear in
     * the list: flags {1, 4} match 1 and 4 but not 3.
     */
    public static boolean matchesFlags(int target, int... flags) {
        if (flags == null || flags.length == 0 || (flags.length == 1 && flags[0] == 0)) {
            // 默认所有平台都支持
            return true;
        }
        for (int flag : flags) {
            if (target == flag) {
                return true;
            }
        }
        return false;
    }
}
