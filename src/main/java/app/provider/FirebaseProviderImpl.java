/*
 * Connects the shared FirebaseProvider interface to Firebase Analytics. initializeApp sets up the
 * default FirebaseApp, and initAnalytics then creates the FirebaseAnalytics instance, sets the
 * user id and the channel and region user properties, and reports the app instance id once per app
 * version. Events arrive either as Bundles or as maps converted to Bundles, and both end in
 * onEventBundle. Because the analytics field is the shared state, initAnalytics must run before
 * any event or user property takes effect.
 */
package app.provider;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.common.common.utils.DevicesUtils;
import com.common.common.utils.SharedPreferencesUtil;
import com.common.route.statistic.firebase.FirebaseProvider;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import core.ActivityTracker;
import app.stats.UserPropertyProvider;
import app.channel.AppInfo;
import app.channel.AppLogger;
import app.channel.ChannelUtil;
import app.channel.PriceUtil;

public class FirebaseProviderImpl implements FirebaseProvider {

    /**
     * Lazily initialises Firebase with the activity ActivityTracker reports as current, for
     * callers that skip initializeApp.
     */
    private void ensureInitialized(){
        if (!initialized) {
            initializeApp(ActivityTracker.getCurrentActivity());
        }
    }

    /*******************************************************firebase统计对象，区别于app_instance_id********************************************************************/
    private FirebaseAnalytics analytics;

    private char flag = '1';


    //检查是否上传
    private void checkInstanceId(final Context context) {
        final String instanceId = SharedPreferencesUtil.getInstance().getString("firebase_instance_id", "");
        if (TextUtils.isEmpty(instanceId)) {
            requestInstanceId(context);
        } else {
            String reportVersion = SharedPreferencesUtil.getInstance().getString("firebase_report_version", "");
            if (!AppInfo.getInstance().getVersion(context).equals(reportVersion)) {
                requestInstanceId(context);
            }
        }
    }

    //重新获取instanceId上报
    private void requestInstanceId(final Context context) {
        // Requires analytics to be set; it is only reached from initAnalytics after that
        // assignment. The listener runs when the asynchronous lookup finishes.
        analytics.getAppInstanceId().addOnCompleteListener(task -> FirebaseProviderImpl.onInstanceIdComplete(context, task));
    }

    /**
     * Reports even when the lookup failed: firebase_app_id is included in every report,
     * app_instance_id only if non-empty. The report version is saved either way, but an empty id
     * is never stored, so the next checkInstanceId still requests again when no id was ever saved.
     */
    private static void onInstanceIdComplete(final Context context, final Task<String> task) {
        String app_instance_id = "";
        String firebaseAppId = "";
        try {
            if (task.isSuccessful())
                app_instance_id = task.getResult();
        } catch (final Exception e) {
            AppLogger.info(TAG, "getInstanceId exception:" + e.getMessage());
        }
        firebaseAppId = FirebaseApp.getInstance().getOptions().getApplicationId();
        try {
            final JSONObject jsonObject = new JSONObject();
            if (!TextUtils.isEmpty(app_instance_id)) {
                jsonObject.put("app_instance_id", app_instance_id);
                SharedPreferencesUtil.getInstance().setString("firebase_instance_id", app_instance_id);
            }
            jsonObject.put("firebase_app_id", firebaseAppId);
            AppLogger.info(TAG, "app_instance_id:"+app_instance_id+" firebaseAppId:"+firebaseAppId);
            UserPropertyProvider.reportInstanceId(jsonObject.toString());
            String version = AppInfo.getInstance().getVersion(context);
            SharedPreferencesUtil.getInstance().setString("firebase_report_version", version);
        } catch (final JSONException e) {
            AppLogger.info(TAG, "reportInstanceId exception:" + e.getMessage());
        }
    }

    private void logInfo(String message) {
        AppLogger.info(TAG,message);
    }

    private void logDebug(String message) {
        AppLogger.debug(TAG,message);
    }

    private static final String TAG = "COM-FirebaseProvider";

    @Override
    public void initAnalytics(Context context) {

        ensureInitialized();

        // Created once and reused; the user properties below depend on it, since setUserProperty
        // ignores calls while it is null.
        if (null == analytics) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
        logDebug("firebase 初始化完成");
        setUserProperty("channel", ChannelUtil.getInstance().resolveChannel());
        setUserProperty("local", ChannelUtil.getInstance().fetchRegion());

        String userId = DevicesUtils.getUserId();
        analytics.setUserId(userId);
        checkInstanceId(context);
    }

    private volatile boolean initialized = false;

    @Override
    public void initializeApp(Context context) {
        // FirebaseApp.initializeApp returns null when no default options can be loaded. The flag
        // is set after the attempt whatever its outcome, so later calls skip it.
        if (!initialized) {
            FirebaseApp firebaseApp = FirebaseApp.initializeApp(context);
            if (null == firebaseApp) {
                logInfo("Firebase 初始化失败");
            } else {
                logInfo("Firebase 初始化成功");
            }
        }
        initialized = true;
    }

    @Override
    public void setDMAConsent() {
    }

    @Override
    public void onEventBundle(final String eventId, final Bundle bundle) {
        // Events logged before initAnalytics has created analytics are dropped without logging.
        if (null == analytics) {
            return;
        }
        analytics.logEvent(eventId, bundle);
        logInfo("firebase上报事件event_id：" + eventId + " 数据:" + bundle);
    }

    @Override
    public void onEventMap(String eventId, Map<String, Object> map) {
        ensureInitialized();
        Bundle bundle = new Bundle();
        if (null != map) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                Object value = map.get(key);
                // Only the first underscore is removed: _price becomes price and __id becomes _id.
                // If the map holds both _a and a, whichever is visited last overwrites the other
                // in the Bundle.
                if (key.startsWith("_")) key = key.replaceFirst("_","");
                // Null values are skipped. Integer, Long, Double, Float and Boolean values go in
                // with their matching Bundle types, and every other value is stored as a string
                // with unknow as the fallback passed to PriceUtil.
                if (null != value) {
                    if (value instanceof Integer) {
                        bundle.putInt(key, PriceUtil.toInt(value));
                        continue;
                    } else if (value instanceof Long) {
                        bundle.putLong(key, PriceUtil.toLong(value));
                        continue;
                    } else if (value instanceof Double) {
                        bundle.putDouble(key, PriceUtil.toDouble(value));
                        continue;
                    } else if (value instanceof Float) {
                        bundle.putFloat(key, PriceUtil.toFloat(value));
                        continue;
                    } else if (value instanceof Boolean) {
                        bundle.putBoolean(key, PriceUtil.toBoolean(value));
                        continue;
                    } else if (value instanceof String) {
                        bundle.putString(key, PriceUtil.toStringOrDefault(value,"unknow"));
                        continue;
                    } else {
                        bundle.putString(key, PriceUtil.toStringOrDefault(value,"unknow"));
                    }
                }
            }
        }


        onEventBundle(eventId, bundle);
    }

    @Override
    public void setUserProperty(String key, String value) {
        if (null == analytics) {
            return;
        }
        analytics.setUserProperty(key, value);
    }
}
