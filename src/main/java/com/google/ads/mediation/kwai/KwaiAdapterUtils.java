/*
 * Builds adapter errors in one fixed domain and splits the comma-separated server parameter into
 * an initialize app id, a placement id and a floor price.
 */
package com.google.ads.mediation.kwai;

import android.text.TextUtils;

import com.google.android.gms.ads.AdError;

public class KwaiAdapterUtils {
    public static final String ERROR_DOMAIN = "com.google.ads.mediation.kwai";
    public static final String SERVER_PARAMETER_KEY = "parameter";

    public static AdError createAdapterError(int code, String message) {
        return new AdError(code, message, ERROR_DOMAIN);
    }

    public static String getPid(String parameter) {
        if (!TextUtils.isEmpty(parameter)) {
            String[] splits = parameter.split(",");
            // At least four fields are required, so "a,b,c,d" gives "c". String.split drops
            // trailing empty fields, so "a,b,c," has only three fields and yields "".
            if (splits.length >= 4) {
                return splits[2];
            }
        }
        return "";
    }

    public static String getFloorPrice(String parameter) {
        if (!TextUtils.isEmpty(parameter)) {
            String[] splits = parameter.split(",");
            if (splits.length >= 4) {
                return splits[3];
            }
        }
        // The floor is "0" when the parameter is empty or has fewer than four fields.
        return "0";
    }

    public static String getInitializeAppId(String parameter) {
        if (TextUtils.isEmpty(parameter)) {
            return null;
        }
        String[] splits = parameter.split(",");
        // The app id keeps the first two fields joined by their comma, so "a,b,c,d" gives "a,b".
        // Fewer than four fields gives null.
        return splits.length >= 4 ? splits[0] + "," + splits[1] : null;
    }

}
