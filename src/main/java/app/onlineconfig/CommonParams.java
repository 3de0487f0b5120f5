/*
 * Builds the parameter map sent with online config requests, describing the app, device, channel,
 * install time and user. The first call gathers values from the tracker, Build, channel and locale
 * helpers, then adds user properties and finally custom attributes, so later sources win on equal
 * keys. The map is cached in params and the same instance is returned afterwards. Later calls only
 * refresh cache_code and user properties until clearParams drops the cache.
 */
package app.onlineconfig;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.stats.UserPropertyProvider;
import com.common.common.AppType;
import com.common.common.ScreenUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LocaleUtils;
import policy.DevIdPolicy;
import attribute.AttributeSource;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import app.channel.ChannelUtil;
import app.channel.LaunchStats;
import app.channel.UnionIdUtils;
import lifecycle.ActivityTracker;

/**
 * 通用参数
 */
public class CommonParams {
    /**
     * Null until the first build or after clearParams; callers share this instance, so their edits
     * stay in it.
     */
    private Map<String, Object> params;

    private boolean isNewUser() {
        long daysSinceInstallThreshold = 2;
        // Fewer than 2 days since first play counts as new: 0 or 1 gives true, 2 gives false.
        return LaunchStats.getInstance().getDaysSinceFirstPlay(ActivityTracker.getAppContext()) < daysSinceInstallThreshold;
    }

    public void clearParams() {
        params = null;
    }

    /**
     * Device, channel and install values are not refreshed on the cached path; only a rebuild
     * after clearParams picks up changes to them.
     */
    public Map<String, Object> buildParams(Context context, String cacheCode) {
        // 已有缓存时只更新cache_code和用户属性
        if (params != null) {
            // A null cacheCode keeps whatever cache_code the cached map already holds.
            if (cacheCode != null) {
                params.put("cache_code", cacheCode);
            }
            Map<String, Object> userProperties = UserPropertyProvider.getUserProperties();
            if (userProperties != null) {
                // putAll overwrites keys with the same name, but a property no longer returned
                // stays in the map.
                params.putAll(userProperties);
            }
            return params;
        }

        Map<String, Object> map = null;
        try {
            String wiiKey = ActivityTracker.getAppKey();
            String versionName = ActivityTracker.getVersionName(context);
            String proxyType = ActivityTracker.getProxyType();

            //SDK模式下改用UnionIdUtils提供的AppKey
            if (AppType.SDK.equals(ActivityTracker.getAppType())) {
                wiiKey = UnionIdUtils.getAppKey(ActivityTracker.getAppContext());
            }

            String cstTimeStr;

            //设置时区
            TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            long installTime = ActivityTracker.getInstallTime();
            dateFormat.setTimeZone(timeZone);
            // The install time is formatted in Shanghai time whatever the device zone is, e.g.
            // epoch 0 becomes 1970-01-01 08:00:00.
            cstTimeStr = dateFormat.format(new Date(installTime));

            //是否为debug包
            boolean isDebug = ScreenUtil.getAppDebugStatic() != 0;

            map = new HashMap<>();
            map.put("_pkg", ActivityTracker.getPackageName(context));

            // 手机制造商名称
            String manufacturer = Build.MANUFACTURER;
            map.put("_manufacturer", manufacturer == null ? "UNKNOWN" : manufacturer);

            // 手机品牌
            String brand = Build.BRAND;
            map.put("_brand", brand == null ? "UNKNOWN" : brand);

            map.put("zone", ActivityTracker.getZone(context));
            map.put("", ScreenUtil.getAdzConfigAppId());
            String model = Build.MODEL;
            map.put("_dev_model", model == null ? "UNKNOWN" : model);
            map.put("_inst_time", cstTimeStr); // 安装时间

            map.put("", ScreenUtil.getInstallVersion(context)); //安装包版本号
            map.put("", ActivityTracker.getOs());
            map.put("_os_version", Build.VERSION.SDK_INT);
            map.put("", ChannelUtil.getInstance().getCachedChannel());
            map.put("", ChannelUtil.getInstance().getAppChannel());
            map.put("_chnl_country", ChannelUtil.getInstance().getRegion());
            map.put("", ChannelUtil.getInstance().getRegionId());
            map.put("", ChannelUtil.getInstance().getChannelIds());
            map.put("", wiiKey);
            // With the policy off the key is still sent, holding an empty string.
            String myDevId = DevIdPolicy.isDevIdEnabled() ? ActivityTracker.getDevId(false) : "";
            map.put("_dev_id", myDevId);

            map.put("", proxyType);
            map.put("lang", LocaleUtils.getInstance().getLanguage(context));
            map.put("_app_version", versionName);
            map.put("is_new", isNewUser());
            map.put("_region", DevicesUtils.getDeviceRegion(context));
            map.put("client_callback", true);


            if (cacheCode != null) {
                map.put("cache_code", cacheCode);
            }

            // is_test is only added for debug builds; other builds omit it rather than sending
            // false.
            if (isDebug) {
                map.put("is_test", true);
            }
            if (AppType.SDK.equals(ActivityTracker.getAppType())) {
                map.put("proxy", "1");
            }

            if (!TextUtils.isEmpty(UnionIdUtils.getCompanyName())) {
                map.put("_company_name", UnionIdUtils.getCompanyName());
            }
            map.put("", new Double(1.2));
            //获取用户设置的用户属性
            Map<String, Object> userPropertyMap = UserPropertyProvider.getUserProperties();
            if (userPropertyMap == null) {
                ConfigUtils.logError("注意，用户设置的用户属性获取不到");
            } else {
                ConfigUtils.logError("用户设置的用户属性为 = " + userPropertyMap.toString());
                Set<String> keys = userPropertyMap.keySet();
                // Copied after the fixed fields, so a user property with the same name as a
                // built-in key replaces it.
                for (String key : keys) {
                    map.put(key, userPropertyMap.get(key));
                }
            }

            // 自定义属性k-v
            Map<String, Object> attributes = ConfigUtils.parseJsonMap(AttributeSource.getAttributeJson());
            if(attributes == null || attributes.isEmpty()){
                ConfigUtils.logError("注意，uatt属性获取不到");
            }else{
                // Attributes go in last and override user properties and built-in keys of the same
                // name.
                map.putAll(attributes);
            }
        } catch (Exception e) {
            // A failure after the map is created leaves it partly filled, and that partial map is
            // still cached; a failure before that caches null, so the next call rebuilds.
            e.printStackTrace();
        }
        params = map;
        return params;
    }

}
