/*
 * Groups static helpers that each take an IVideoPlayer and one of its listener types. Every body
 * is empty, so a call registers nothing on the player, returns nothing and keeps no reference to
 * the listener.
 */
package app.video.listeners;

import com.zmaticoo.sdk.base.common.video.player.IVideoPlayer;

/**
 * Attach helpers for player listeners. Each helper is a no-op.
 */
public final class PlayerListeners {

    /**
     * A caller that needs state callbacks gets none through this helper; the same holds for each
     * method below.
     */
    public static void setPlayerStateListener(IVideoPlayer player, IVideoPlayer.OnPlayerStateChangeListener listener) {
    }

    public static void setErrorListener(IVideoPlayer player, IVideoPlayer.OnErrorListener listener) {
    }

    public static void setFirstFrameListener(IVideoPlayer player, IVideoPlayer.OnFirstFrameListener listener) {
    }

    public static void setVideoSizeChangedListener(IVideoPlayer player, IVideoPlayer.OnVideoSizeChangedListener listener) {
    }

    public static void setBufferingListener(IVideoPlayer player, IVideoPlayer.OnBufferingListener listener) {
    }

    public static void setProgressListener(IVideoPlayer player, IVideoPlayer.OnProgressListener listener) {
    }
}
