package com.common.common.utils;

import android.util.Log;

import app.channel.AppLogger;

/**
 * The SDK's log, as the push handler writes it; debug lines go through AppLogger.
 */
public class Logger {

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void debug(String tag, String msg) {
        AppLogger.debug(tag, msg);
    }
}
