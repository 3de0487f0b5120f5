package policy;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import app.core.FeatureFlags;

/**
 * The app's policies: whether the device id may be sent (the app's meta-data DEV_ID_ENABLED, on by
 * default), and the terms of service and privacy policy pages, shipped as assets.
 */
public class DevIdPolicy {

    public static boolean isDevIdEnabled() {
        return FeatureFlags.getBoolean("DEV_ID_ENABLED", true);
    }

    public static void gotoTermsServiceStatic(Activity activity) {
        showPage(activity, "file:///android_asset/login_terms.html");
    }

    public static void gotoPrivacyPolicyStatic(Activity activity) {
        showPage(activity, "file:///android_asset/login_privacy.html");
    }

    private static void showPage(Activity activity, String url) {
        WebView page = new WebView(activity);
        page.loadUrl(url);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(page);
        dialog.show();
    }
}
