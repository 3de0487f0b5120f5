package policy;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

/**
 * The app's policies: the terms of service and privacy policy pages, shipped as assets.
 */
public class DevIdPolicy {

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
