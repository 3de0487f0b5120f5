package app.channel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.common.common.UserApp;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Test help: ends the app's remembered state and starts UserApp again, as a new process would. */
final class AppRestart {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The application's manifest meta-data, which the code reads the channel and flags from. */
    static Bundle meta() {
        return shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData;
    }

    /** A restart with the SDK's saved values gone, as after a fresh install. */
    static void freshInstall() throws Exception {
        app().getSharedPreferences("common_prefs", 0).edit().clear().commit();
        restart();
    }

    static void restart() throws Exception {
        clear(ChannelUtil.class, "instance");
        clear(LaunchStats.class, "instance");
        for (String field : new String[]{"instance", "umengAppKeyCache", "appsFlyerId", "companyName"}) {
            clear(UnionIdUtils.class, field);
        }
        ((UserApp) app()).onCreate();
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
