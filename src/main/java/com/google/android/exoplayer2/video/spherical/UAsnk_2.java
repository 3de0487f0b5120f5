/*
 * Static helper that ignores the listener and the event and always returns false.
 */
package com.google.android.exoplayer2.video.spherical;

import android.view.MotionEvent;

public final class UAsnk_2 {
    public static boolean EkaJ(TouchTracker.Listener listener, MotionEvent motionEvent) {
        return false;
    }
}
