package com.common.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Facts of the device.
 */
public class DevicesUtils {

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** The SIM's country code, or "" without a SIM. */
    public static String getSimCountryIso(Context context) {
        TelephonyManager tm = telephony(context);
        String iso = tm == null ? null : tm.getSimCountryIso();
        return iso == null ? "" : iso;
    }

    /** The device's region: the country of its locale. */
    public static String getDeviceRegion(Context context) {
        return LocaleUtils.getInstance().getLocaleCountry(context);
    }

    /** The country code of the mobile network, or "" without one. */
    public static String getNetworkCountryIso(Context context) {
        TelephonyManager tm = telephony(context);
        String iso = tm == null ? null : tm.getNetworkCountryIso();
        return iso == null ? "" : iso;
    }
}
