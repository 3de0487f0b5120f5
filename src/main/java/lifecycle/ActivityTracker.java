package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import app.channel.AppLogger;
import app.core.FeatureFlags;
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
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getInt(String key, int defaultValue) {
        return SharedPreferencesUtil.getInstance().getInt(key, defaultValue);
    }

    public static void setInt(String key, int value) {
        SharedPreferencesUtil.getInstance().setInt(key, value);
    }

    public static void log(String tag, String msg) {
        AppLogger.log(tag, msg);
    }

    /** The activity that was created or resumed last. */
    public static Activity getCurrentActivity() {
        return currentActivity;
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
