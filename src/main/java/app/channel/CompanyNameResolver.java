package app.channel;

import android.text.TextUtils;

/**
 * The company name.
 */
public class CompanyNameResolver {

    /** The app's own company name, or else the default. */
    public static String resolve(String defaultValue, String appValue) {
        return TextUtils.isEmpty(appValue) ? defaultValue : appValue;
    }
}
