package com.common.common;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * The app's screen: its orientation.
 */
public class ScreenUtil {

    public static boolean isPortrait(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
