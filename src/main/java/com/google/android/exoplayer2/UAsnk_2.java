/*
 * Static helper that returns the player's current error, or null when there is none.
 */
package com.google.android.exoplayer2;

import androidx.annotation.Nullable;

public final class UAsnk_2 {
    @Nullable
    public static PlaybackException EkaJ(ExoPlayer player) {
        return player.getPlayerError();
    }
}
