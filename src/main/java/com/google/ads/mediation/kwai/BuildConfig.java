package com.google.ads.mediation.kwai;

import android.text.TextUtils;

import com.google.android.gms.ads.VersionInfo;

public class BuildConfig {
    /** Name of the package for the adapter. */
    public static final String LIBRARY_PACKAGE_NAME = "com.google.ads.mediation.kwai";
    /**
     * Version number for the adapter.
     */
    public static final String ADAPTER_VERSION = "1.2.5";

    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;

    /** Returns a {@link VersionInfo} object for the Kwai Adapter. */
    public static VersionInfo getSDKVersionInfo() {
        if (TextUtils.isEmpty(ADAPTER_VERSION)) {
            return new VersionInfo(0,0,0);
        }
        String[] splits = ADAPTER_VERSION.split("\\.");
        if (splits.length >= 3) {
            int major = Integer.parseInt(splits[0]);
            int minor = Integer.parseInt(splits[1]);
            // A fourth part, when present, is folded into the micro version.
            int micro = Integer.parseInt(splits[2]) * 100 + (splits.length >= 4 ? Integer.parseInt(splits[3]) : 0);
            return new VersionInfo(major, minor, micro);
        }
        return new VersionInfo(0,0,0);
    }
}
