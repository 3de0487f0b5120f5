package com.common.common;

import android.app.Application;

import app.channel.ChannelUtil;
import app.channel.LaunchStats;
import app.stats.StatisticHelper;
import lifecycle.ActivityTracker;

/**
 * The application: keeps itself for {@link #curApp()} and starts the activity tracking that the
 * views and helpers read.
 */
public class UserApp extends Application {

    private static UserApp app;

    public static Application curApp() {
        return app;
    }

    /** The kind of app, compared with the {@link AppType} constants. */
    public static String getAppType() {
        return ActivityTracker.getAppType();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        ActivityTracker.init(this);
        ChannelUtil.getInstance().init(this);
        LaunchStats.getInstance().recordLaunch(this);
        StatisticHelper.init(this);
    }
}
