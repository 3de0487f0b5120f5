/*
 * Lets callers reach an Activity and ask for it to be finished.
 */
package app;

import android.app.Activity;

/**
 * Activity 操作回调
 */
public interface ActivityCallback {
    Activity getAct();
    void finishAct();
}
