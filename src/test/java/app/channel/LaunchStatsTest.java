/*
 * Tests the launch count, first-launch flag and days since first play that LaunchStats keeps
 * across restarts, and where getPlayTimes reads from.
 */
package app.channel;

import static app.channel.AppRestart.app;
import static app.channel.AppRestart.freshInstall;
import static app.channel.AppRestart.meta;
import static app.channel.AppRestart.restart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.common.AppType;

import lifecycle.ActivityTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchStatsTest {

    @Before
    public void start() throws Exception {
        freshInstall();
    }

    @Test
    public void launchesAndPlayDaysAreCountedAcrossRestarts() throws Exception {
        assertEquals(1, LaunchStats.getInstance().getPlayCount());
        assertTrue(LaunchStats.getInstance().isFirstLaunch());
        assertEquals(1, LaunchStats.getInstance().getDaysSinceFirstPlay(app()));

        // The first play time is stored in seconds: now minus 2 × 86400 s is two days back.
        int twoDaysAgo = (int) (System.currentTimeMillis() / 1000 - 2 * 86400);
        ActivityTracker.setInt("user_firstPlayTime", twoDaysAgo);
        restart();
        assertEquals(2, LaunchStats.getInstance().getPlayCount());
        assertFalse(LaunchStats.getInstance().isFirstLaunch());
        // The restart is the second launch; two days back is day 3, since the day of first play
        // counts as day 1.
        assertEquals(3, LaunchStats.getInstance().getDaysSinceFirstPlay(app()));
    }

    @Test
    public void gameAppsReadPlayTimesFromTheOldPrefs() throws Exception {
        assertEquals(1, LaunchStats.getPlayTimes(app()));
        // The package's _preferences file holds 7, but it is read only once APP_TYPE is
        // C_GAME_APP.
        app().getSharedPreferences(app().getPackageName() + "_preferences", 0).edit().putInt("user_playTimes", 7).commit();
        assertEquals(1, LaunchStats.getPlayTimes(app()));
        meta().putString("APP_TYPE", AppType.C_GAME_APP);
        assertEquals(7, LaunchStats.getPlayTimes(app()));
    }
}
