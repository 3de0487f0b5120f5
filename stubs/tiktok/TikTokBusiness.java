package tiktok;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TikTok business SDK (an outside ad-attribution service): it keeps and logs the
 * app-run levels it receives and sends nothing anywhere.
 */
public class TikTokBusiness {

    private static final TikTokBusiness instance = new TikTokBusiness();

    private final List<Integer> appRunLevels = new ArrayList<>();

    public static TikTokBusiness getInstance() {
        return instance;
    }

    public synchronized void eventLogAppRun(int level) {
        Log.i("TikTok", "app run level " + level);
        appRunLevels.add(level);
    }

    /** The app-run levels received so far. */
    public synchronized List<Integer> appRunLevels() {
        return new ArrayList<>(appRunLevels);
    }

    public synchronized void clear() {
        appRunLevels.clear();
    }
}
