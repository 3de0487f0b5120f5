/*
 * Gives the application's ApplicationInfo with its manifest meta-data loaded, so callers such as
 * FeatureFlags can read its metaData bundle.
 */
package app.appinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The application's info with its manifest meta-data.
 */
public class ApplicationInfoUtil {

    public static ApplicationInfo getApplicationInfo(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package manager cannot find the app's own package, the context's own
            // ApplicationInfo is used instead.
            return context.getApplicationInfo();
        }
    }
}
