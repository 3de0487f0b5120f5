/*
 * Tests how ChannelUtil picks the channel from the UMENG_CHANNEL meta-data: a weighted draw on a
 * fresh install that restarts keep, ad-test variants, a region suffix from the SIM country, and
 * the saved ids. Each test edits the meta-data first, then restarts or reinstalls so ChannelUtil
 * reads it anew.
 */
package app.channel;

import static app.channel.AppRestart.app;
import static app.channel.AppRestart.freshInstall;
import static app.channel.AppRestart.meta;
import static app.channel.AppRestart.restart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelUtilTest {

    @Before
    public void start() throws Exception {
        // Every test starts with ChannelUtil, LaunchStats and UnionIdUtils rebuilt and
        // UserApp.onCreate run again.
        restart();
    }

    /** Draws the channel on a fresh install. */
    private String drawOnFreshInstall() throws Exception {
        // Clearing the saved values makes each call a new draw.
        freshInstall();
        return ChannelUtil.getInstance().resolveChannel();
    }

    private void setSimCountry(String iso) {
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimCountryIso(iso);
    }

    @Test
    public void channelIsDrawnByWeightAndKeptAfterRestart() throws Exception {
        meta().putString("UMENG_CHANNEL", "a:3|b:1");
        int a = 0;
        for (int i = 0; i < 400; i++) {
            String channel = drawOnFreshInstall();
            assertTrue(channel, channel.equals("a") || channel.equals("b"));
            if (channel.equals("a")) {
                a++;
            }
        }
        // With weights 3 and 1, a should come up in 3 of 4 draws, about 300 of 400; the window
        // from 240 to 360 leaves room for chance.
        assertTrue("a drawn " + a + " of 400", a > 240 && a < 360);

        String drawn = drawOnFreshInstall();
        // The meta-data now names only c, but a plain restart keeps the saved values, so the
        // earlier draw must still be returned.
        meta().putString("UMENG_CHANNEL", "c");
        restart();
        assertEquals(drawn, ChannelUtil.getInstance().resolveChannel());
    }

    @Test
    public void abTestAppendsNineInPlainListAndSingleValue() throws Exception {
        meta().putBoolean("isAdsABTest", true);
        meta().putString("UMENG_CHANNEL", "x1|y");
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 200; i++) {
            seen.add(drawOnFreshInstall());
        }
        // With isAdsABTest on, x1|y gives exactly x1, its variant x9, and y with no variant; 200
        // draws make it all but sure that each one shows up.
        assertEquals(Set.of("x1", "x9", "y"), seen);

        meta().putString("UMENG_CHANNEL", "solo");
        seen.clear();
        for (int i = 0; i < 100; i++) {
            seen.add(drawOnFreshInstall());
        }
        assertEquals(Set.of("solo", "solo9"), seen);
    }

    @Test
    public void channelIdAndAdIdAreSavedAndReadBack() throws Exception {
        meta().putBoolean("isAdsABTest", true);
        meta().putString("UMENG_CHANNEL", "a:1|b:0");
        String channel = drawOnFreshInstall();
        restart();
        // b has weight 0, so only a or a9 can be drawn; the ad id is 1 for a9 and 0 for a, and the
        // channel id is 0 until it is set.
        assertEquals(0, ChannelUtil.getInstance().getChannelId());
        assertEquals(channel.equals("a9") ? 1 : 0, ChannelUtil.getInstance().getChannelAdId());

        ChannelUtil.getInstance().setChannelId(5);
        restart();
        assertEquals(5, ChannelUtil.getInstance().getChannelId());
    }

    @Test
    public void regionComesFromSimCountryAndIsCached() throws Exception {
        meta().putString("PublishLocal", "us:US,cn:CN");
        meta().putString("UMENG_CHANNEL", "google");
        setSimCountry("us");
        assertEquals("google-US", drawOnFreshInstall());
        setSimCountry("cn");
        // The SIM country changes before the restart, but region and channel stay as first found:
        // US was cached.
        restart();
        assertEquals("US", ChannelUtil.getInstance().fetchRegion());
        assertEquals("google-US", ChannelUtil.getInstance().getUmengChannel());
    }

    @Test
    public void storeChannelsAreKnownByName() throws Exception {
        meta().putString("UMENG_CHANNEL", "amazon|b");
        restart();
        // Only the first listed name counts: amazon first is a store channel, amazon second is
        // not.
        assertTrue(ChannelUtil.getInstance().isStoreChannel());
        meta().putString("UMENG_CHANNEL", "b|amazon");
        restart();
        assertFalse(ChannelUtil.getInstance().isStoreChannel());
    }

    @Test
    public void allZeroWeightsGiveNoChannel() throws Exception {
        meta().putString("UMENG_CHANNEL", "a:0|b:0");
        // When every weight is 0 nothing can be drawn, and the result is the empty string.
        assertEquals("", drawOnFreshInstall());
    }

    @Test
    public void adIdIsUnknownAfterAnUpdate() throws Exception {
        meta().putString("UMENG_CHANNEL", "a");
        drawOnFreshInstall();
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        // An update time later than the first install time makes the ad id -1.
        info.lastUpdateTime = info.firstInstallTime + 1000;
        assertEquals(-1, ChannelUtil.getInstance().getChannelAdId());
    }

    @Test
    public void cachedValuesUnderTheHiddenKeyStillWork() throws Exception {
        meta().putString("UMENG_CHANNEL", "a:1|b:0");
        drawOnFreshInstall();
        // Region and region id are set even without PublishLocal meta-data.
        assertEquals("a", ChannelUtil.getInstance().getCachedChannel());
        assertNotNull(ChannelUtil.getInstance().getRegionId());
        assertNotNull(ChannelUtil.getInstance().getRegion());
    }
}
