/*
 * Exposes an Activity through a single getter, with no finish operation.
 */
package app;

import android.app.Activity;

/**
 * 活动持有者
 */
public interface ActivityHolder {
    Activity getAct();
}
