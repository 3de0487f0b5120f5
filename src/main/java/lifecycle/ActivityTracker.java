package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;

import java.util.TimeZone;

import app.channel.AppInfo;
import app.channel.AppLogger;
import app.channel.UnionIdUtils;
import app.core.FeatureFlags;
import com.common.common.LauncherUtil;
import com.common.common.utils.SharedPreferencesUtil;

/**
 * Keeps the application and the activities that are on screen, fed by the activity lifecycle.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    private static Application application;
    private static Activity currentActivity;
    private static Activity topActivity;

    public static void init(Application app) {
        application = app;
        app.registerActivityLifecycleCallbacks(INSTANCE);
    }

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public static ActivityTracker getTracker() {
        return INSTANCE;
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }

    public static Context getAppContext() {
        return application;
    }

    /** The kind of app (an {@code AppType}), from the meta-data APP_TYPE; "" when not given. */
    public static String getAppType() {
        return FeatureFlags.getString("APP_TYPE", "");
    }

    public static String getVersionName(Context context) {
        PackageInfo info = LauncherUtil.packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getInt(String key, int defaultValue) {
        return SharedPreferencesUtil.getInstance().getInt(key, defaultValue);
    }

    public static void setInt(String key, int value) {
        SharedPreferencesUtil.getInstance().setInt(key, value);
    }

    /** What marks a stored value as encrypted. */
    public static String getCipherPrefix() {
        return "AES:";
    }

    public static String getAppKey() {
        return UnionIdUtils.getAppKey(application);
    }

    /** How the app is served: the meta-data PROXY_TYPE, "" when not given. */
    public static String getProxyType() {
        return FeatureFlags.getString("PROXY_TYPE", "");
    }

    public static long getInstallTime() {
        PackageInfo info = LauncherUtil.packageInfo(application);
        return info == null ? 0L : info.firstInstallTime;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The device's time zone id. */
    public static String getZone(Context context) {
        return TimeZone.getDefault().getID();
    }

    public static String getOs() {
        return AppInfo.platform.type.name;
    }

    /** The device's id (ANDROID_ID), "" when it has none; it does not change, so the flag is not used. */
    public static String getDevId(boolean refresh) {
        String id = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static void log(String tag, String msg) {
        AppLogger.log(tag, msg);
    }

    /** The activity that was created or resumed last. */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    /** The activity that is resumed now, or null when none is. */
    public static Activity getResumedActivity() {
        return topActivity;
    }

    /** The activity in the foreground, or else the current one. */
    public static Activity getTopActivity() {
        return topActivity != null ? topActivity : currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
        topActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (topActivity == activity) {
            topActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            currentActivity = null;
        }
        if (topActivity == activity) {
            topActivity = null;
        }
    }
}
