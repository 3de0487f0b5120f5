package com.common.common;

import android.app.Application;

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

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        ActivityTracker.init(this);
    }
}
