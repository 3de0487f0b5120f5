/*
 * EkaJ forwards its two ints to mHZQA, which ignores them and returns null, so no SurfaceView is
 * ever created.
 */
package com.google.android.exoplayer2.util;

import android.view.SurfaceView;

public final class UAsnk_2 {

    static {
        DebugViewProvider debugViewProvider = DebugViewProvider.NONE;
    }

    public static SurfaceView EkaJ(int i, int i1) {
        return mHZQA(i, i1);
    }

    public static SurfaceView mHZQA(int i, int i1) {
        return null;
    }
}
