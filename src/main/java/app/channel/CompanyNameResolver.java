package app.channel;

import android.text.TextUtils;

/**
 * The company name.
 */
public class CompanyNameResolver {

    /** A local file name for a remote path: each character that a file name cannot hold becomes '_'. */
    public static String toFileName(String path) {
        return path.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** The app's own company name, or else the default. */
    public static String resolve(String defaultValue, String appValue) {
        return TextUtils.isEmpty(appValue) ? defaultValue : appValue;
    }
}
