/*
 * Stores and reads two union id strings in shared preferences, logging and swallowing any failure
 * so callers always get a value or "". Also serves the "APPSFLY_ID" preference, the UMENG_APPKEY
 * flag and a resolved company name. These three are cached in static fields after the first
 * non-empty read; an empty value is read again on the next call.
 */
package app.channel;

import android.content.Context;
import android.text.TextUtils;

import app.core.FeatureFlags;
import app.crypto.XorCodec;

import com.common.common.utils.SharedPreferencesUtil;

public class UnionIdUtils {
    /**
     * Static caches; all start null in the static block and are filled lazily.
     */
    private static String umengAppKeyCache;
    private static final String unionIdKey = XorCodec.xorDecode(new byte[]{}, new byte[]{});
    private static final String unionIdSecondaryKey = XorCodec.xorDecode(new byte[]{}, new byte[]{});
    private static final String appsFlyerKey = XorCodec.xorDecode(new byte[]{}, new byte[]{});
    private static final String fallbackUnionIdKey = XorCodec.xorDecode(new byte[]{}, new byte[]{});

    private static final String reserveKey = XorCodec.xorDecode(new byte[]{}, new byte[]{});
    private static final String reserveKeyTwo = XorCodec.xorDecode(new byte[]{}, new byte[]{});
    private static final String reserveKeyThree = XorCodec.xorDecode(new byte[]{}, new byte[]{});

    private static String appsFlyerId;
    /**
     * Created lazily by getInstance without locking.
     */
    private static UnionIdUtils instance;
    private static String companyName;

    static {
        umengAppKeyCache = null;
        appsFlyerId = null;
        instance = null;
        companyName = null;
    }

    private UnionIdUtils() {
    }

    /**
     * Writes the primary union id; errors are logged, not thrown.
     */
    public static void saveUnionId(Context context, String unionId) {
        try {
            SharedPreferencesUtil.getInstance().setString(context, unionIdKey, unionId);
        } catch (Exception e) {
            AppLogger.warn("COM-UnionIdUtils", e.getMessage());
        }
    }

    /**
     * Returns "" when nothing is stored or the read throws.
     */
    public static String getUnionId(Context context) {
        try {
            return SharedPreferencesUtil.getInstance().getString(context, unionIdKey, "");
        } catch (Exception e) {
            AppLogger.warn("COM-UnionIdUtils", e.getMessage());
            return "";
        }
    }

    public static String getUnionIdSecondary(Context context) {
        try {
            return SharedPreferencesUtil.getInstance().getString(context, unionIdSecondaryKey, "");
        } catch (Exception e) {
            AppLogger.warn("COM-UnionIdUtils", e.getMessage());
            return "";
        }
    }

    /**
     * Reads the "APPSFLY_ID" preference and caches it once non-empty; the context is only used
     * while the cache is empty.
     */
    public static String getAppsFlyerId(Context context) {
        if (TextUtils.isEmpty(appsFlyerId)) {
            appsFlyerId = SharedPreferencesUtil.getInstance().getString(context, "APPSFLY_ID", "");
        }
        return appsFlyerId;
    }

    public static UnionIdUtils getInstance() {
        if (instance == null) {
            instance = new UnionIdUtils();
        }
        return instance;
    }

    /**
     * Delegates to the singleton's getUmengAppKey.
     */
    public static String getAppKey(Context context) {
        return getInstance().getUmengAppKey();
    }

    public static void saveUnionIdSecondary(Context context, String unionId) {
        try {
            SharedPreferencesUtil.getInstance().setString(context, unionIdSecondaryKey, unionId);
        } catch (Exception e) {
            AppLogger.warn("COM-UnionIdUtils", e.getMessage());
        }
    }

    /**
     * Resolves the name from the COMPANY_NAME flag and a built-in default through
     * CompanyNameResolver, caching a non-empty result.
     */
    public static String getCompanyName() {
        if (TextUtils.isEmpty(companyName)) {
            String appValue = FeatureFlags.getString("COMPANY_NAME", "");
            String defaultValue = XorCodec.xorDecode(new byte[]{}, new byte[]{});
            companyName = CompanyNameResolver.resolve(defaultValue, appValue);
        }
        return companyName;
    }

    /**
     * Reads the UMENG_APPKEY feature flag, retrying while the cached value is empty.
     */
    public String getUmengAppKey() {
        if (TextUtils.isEmpty(umengAppKeyCache)) {
            umengAppKeyCache = FeatureFlags.getString("UMENG_APPKEY", "");
        }
        return umengAppKeyCache;
    }
}
