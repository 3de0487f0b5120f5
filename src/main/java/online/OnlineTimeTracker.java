package online;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.common.common.utils.SharedPreferencesUtil;

import lifecycle.ActivityTracker;

/**
 * Counts the time the app spends on screen, over all its runs. Once a minute, while an activity is
 * in the foreground, it tells the listener the total seconds so far and the seconds just added.
 */
public class OnlineTimeTracker {

    public interface Listener {
        void onLiveTime(Long liveTime, int nextSecondTime);
    }

    private static final long TICK_MILLIS = 60000;
    private static final String LIVE_TIME_KEY = "onlineLiveTime";
    private static final OnlineTimeTracker instance = new OnlineTimeTracker();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Listener listener;
    private long lastTick;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            int seconds = (int) ((now - lastTick) / 1000);
            lastTick = now;
            if (ActivityTracker.getResumedActivity() != null && listener != null) {
                SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
                long liveTime = prefs.getLong(LIVE_TIME_KEY, 0L) + seconds;
                prefs.setLong(LIVE_TIME_KEY, liveTime);
                listener.onLiveTime(liveTime, seconds);
            }
            handler.postDelayed(this, TICK_MILLIS);
        }
    };

    public static OnlineTimeTracker getInstance() {
        return instance;
    }

    /** Sets the listener and starts counting from now. */
    public void setListener(Listener listener) {
        this.listener = listener;
        handler.removeCallbacks(tick);
        lastTick = SystemClock.elapsedRealtime();
        handler.postDelayed(tick, TICK_MILLIS);
    }
}
