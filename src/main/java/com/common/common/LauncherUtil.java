package com.common.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's install: the days since it and whether this version is the installed one.
 */
public class LauncherUtil {

    /** The app's package info, or null. */
    public static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The day since the install, the install day being 1. */
    public static int getLauncherDays(Context context) {
        PackageInfo info = packageInfo(context);
        long installTime = info == null ? System.currentTimeMillis() : info.firstInstallTime;
        return (int) ((System.currentTimeMillis() - installTime) / 86400000L) + 1;
    }

    /** Whether this version is the one that was installed, with no update since. */
    public static boolean isInstallVersion(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.firstInstallTime == info.lastUpdateTime;
    }
}
