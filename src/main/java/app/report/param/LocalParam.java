/*
 * Collects app, device, channel, region and ad parameters once in the constructor and keeps them
 * in fields that the getters return. Network type and user type are read lazily on their first
 * getter call, with -1 meaning not yet read. Source and platform stay null unless AdConfig2
 * supplies non-empty values.
 */
package app.report.param;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import logging.AdConfig2;
import logging.AgeConfig;
import logging.DeviceStatus;
import logging.RegionConfig;

import com.common.common.utils.DevicesUtils;

import app.channel.AdIdProvider;
import app.channel.AppInfo;
import app.channel.ChannelUtil;
import app.channel.InstallInfo;

/**
 * 本地参数构造类
 */
public class LocalParam {

    private String appVer=""; // 版本号
    private long installTime; // 安装时间
    private double sdkVer; // sdk版本
    private String deviceId=""; // 设备ID
    private String osVer=""; // 操作系统版本
    private String brand=""; // 手机品牌
    /**
     * -1 means not yet read; getNetType fills it on its first call.
     */
    private int netType=-1; // 网络类型
    private String chnl =""; //渠道编号
    private String timeZone=""; // 时区
    private String countryCode=""; // 国家和地区
    /**
     * -1 means not yet read; getUserType fills it on its first call.
     */
    private int userType=-1; // 用户类型
    private long memory; // 内存
    private String ump="";  // UMP结果
    private String gaid=""; // GAID
    /**
     * Stays null when AdConfig2 has no non-empty source; platform follows the same rule.
     */
    private String source; // 投放来源
    private String platform; // 渠道
    private int agePopResult; // 年龄弹窗
    /**
     * Maps the age value "1" to 0 and "2" to 1; anything else, including null, gives -1, since
     * TextUtils.equals accepts null.
     */
    private int createAgePopResult() {
        String result = AgeConfig.getAgeValue();
        if (TextUtils.equals("1",result)) {
            return 0;
        }else if (TextUtils.equals("2",result)) {
            return 1;
        }else {
            return -1;
        }
    }

    public int getAgePopResult() {
        return agePopResult;
    }

    public LocalParam(Context context) {
        createParam(context);
    }

    /**
     * A null or empty country code becomes "OTHER"; other codes are uppercased, so "us" becomes
     * "US".
     */
    private String createCountryCode(Context context) {
        String countryCode = DevicesUtils.getCountryCode(context);
        if (TextUtils.isEmpty(countryCode)) {
            return "OTHER";
        } else {
            if (RegionConfig.getInstance().getAdNoCN(context) && countryCode.equalsIgnoreCase("")) {
                return "".toUpperCase();
            }else {
                return countryCode.toUpperCase();
            }
        }
    }

    /**
     * A null or empty GAID is returned as "", so the field is never null.
     */
    private String createGaid(Context context) {
        String gaid = AdIdProvider.getInstance().getGaid();
        if (!TextUtils.isEmpty(gaid)) {
            return gaid;
        } else {
            return "";
        }
    }


    private void createParam(Context context) {
        appVer = AppInfo.getInstance().getAppVersion(context);
        // Integer division by 1000 truncates, so a stored value of 1500 becomes 1.
        installTime = InstallInfo.getInstance().getInstallTime(context) / 1000;
        sdkVer = 2.74;
        deviceId = DevicesUtils.getDeviceId(false);
        osVer = Build.VERSION.RELEASE;
        // A null brand becomes "unknown"; otherwise it is lowercased, so "Samsung" becomes
        // "samsung".
        brand = Build.BRAND != null ? Build.BRAND.toLowerCase() : "unknown";
        chnl = ChannelUtil.getInstance().getChannel();
        timeZone = DevicesUtils.getTimeZone(context);
        countryCode = createCountryCode(context);
        memory = DeviceStatus.getDevMemory();
        ump = createUmpResult();
        gaid = createGaid(context);
        agePopResult=createAgePopResult();
        if (!TextUtils.isEmpty(AdConfig2.getInstance().getmSou())) {
            source = AdConfig2.getInstance().getmSou();
        }
        if (!TextUtils.isEmpty(AdConfig2.getInstance().getmPl())) {
            platform = AdConfig2.getInstance().getmPl();
        }
    }

    /**
     * An empty or null UMP result is reported as "-1".
     */
    private String createUmpResult() {
        String umpResult = DeviceStatus.getUmpResult();
        return TextUtils.isEmpty(umpResult) ? "-1" : umpResult;
    }

    public String getAppVer() {
        return appVer;
    }

    public long getInstallTime() {
        return installTime;
    }

    public double getSdkVer() {
        return sdkVer;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getOsVer() {
        return osVer;
    }

    public String getBrand() {
        return brand;
    }

    /**
     * Once a value other than -1 is cached it is never read again; if getConnectionType itself
     * returns -1, every call queries it again.
     */
    public int getNetType() {
        if (netType==-1){
            netType= DeviceStatus.getConnectionType();
        }
        return netType;
    }

    public String getChnl() {
        return chnl;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * isNewUser true gives 1 and false gives 0; the result is cached after the first call.
     */
    public int getUserType() {
        if (userType==-1){
            userType= DeviceStatus.isNewUser() ? 1 : 0;
        }
        return userType;
    }

    /**
     * The long is narrowed to int before boxing, so values above Integer.MAX_VALUE wrap around.
     */
    public Integer getMemory() {
        return (int) this.memory;
    }

    public String getUmp() {
        return ump;
    }

    public String getGaid() {
        return gaid;
    }

    /**
     * Returns the source field, which may be null; getEnc does the same for platform.
     */
    public String getEnm() {
        return source;
    }

    public String getEnc() {
        return platform;
    }

    @Override
    public String toString() {
        return "LocalParam{agePopResult=" + agePopResult + "" + appVer + "', installTime=" + installTime
                + "" + sdkVer + ", deviceId='" + deviceId + "" + osVer + "', brand='" + brand
                + "', netType=" + netType + "" + chnl + "', timeZone='" + timeZone + "', countryCode='"
                + countryCode + "', userType=" + userType + ", memory=" + memory + "" + ump + "', gaid='" + gaid
                + "" + source + "" + platform + "'}";
    }
}
