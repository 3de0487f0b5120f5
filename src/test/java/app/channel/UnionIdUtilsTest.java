/*
 * Tests that UnionIdUtils returns the union ids it saved, the id stored under APPSFLY_ID, and the
 * app key from the UMENG_APPKEY meta-data.
 */
package app.channel;

import static app.channel.AppRestart.app;
import static app.channel.AppRestart.meta;
import static app.channel.AppRestart.restart;
import static org.junit.Assert.assertEquals;

import com.common.common.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnionIdUtilsTest {

    @Test
    public void idsAreStoredAndReadBackAndTheAppKeyComesFromItsFlag() throws Exception {
        restart();
        UnionIdUtils.saveUnionId(app(), "union-1");
        assertEquals("union-1", UnionIdUtils.getUnionId(app()));
        UnionIdUtils.saveUnionIdSecondary(app(), "union-2");
        assertEquals("union-2", UnionIdUtils.getUnionIdSecondary(app()));

        SharedPreferencesUtil.getInstance().setString(app(), "APPSFLY_ID", "af-1");
        assertEquals("af-1", UnionIdUtils.getAppsFlyerId(app()));

        // This is set after the restart cleared umengAppKeyCache, so the first getAppKey call
        // reads it.
        meta().putString("UMENG_APPKEY", "key-1");
        assertEquals("key-1", UnionIdUtils.getAppKey(app()));
    }
}
