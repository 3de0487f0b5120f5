package app.channel;

import android.content.Context;

import com.common.common.LauncherUtil;

/**
 * When plays that are not of the installed version are counted: the app was updated, and it was
 * played before.
 */
public class LaunchConditions {

    private static final LaunchConditions instance = new LaunchConditions();

    public static LaunchConditions getInstance() {
        return instance;
    }

    public boolean checkPrimary(Context context) {
        return !LauncherUtil.isInstallVersion(context);
    }

    public boolean checkSecondary(Context context) {
        return OldPrefsReader.getInstance(context).getInt("user_playTimes", 0) > 0;
    }
}
