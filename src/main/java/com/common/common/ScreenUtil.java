package com.common.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;

import app.core.FeatureFlags;
import app.onlineconfig.OnlineConfigManager;
import com.common.common.utils.SharedPreferencesUtil;
import lifecycle.ActivityTracker;

/**
 * App facts, the screen's orientation and online config values for the SDK's modules.
 */
public class ScreenUtil {

    /** The online config's value for the key, "" when it has none. */
    public static String getOnlineConfigParams(String key) {
        return OnlineConfigManager.getInstance().getValue(key);
    }

    /** 1 in a debuggable build, else 0. */
    public static int getAppDebugStatic() {
        return (ActivityTracker.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 0;
    }

    /** The app's id in the ad configuration: the meta-data ADZ_APP_ID. */
    public static String getAdzConfigAppId() {
        return FeatureFlags.getString("ADZ_APP_ID", "");
    }

    /** The version the app first ran with. */
    public static String getInstallVersion(Context context) {
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        String version = prefs.getString("installVersion", "");
        if (version.isEmpty()) {
            version = ActivityTracker.getVersionName(context);
            prefs.setString("installVersion", version);
        }
        return version;
    }

    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
