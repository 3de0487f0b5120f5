/*
 * Picks, persists and serves the app's distribution channel and region from manifest meta-data,
 * feature flags, shared preferences and device country codes. init stores the Context that the
 * preference reads in resolveChannel, fetchRegion, getChannelId and similar methods use. In debug
 * builds, init also lets marker files on external storage override the channel and region.
 * resolveChannel chooses a channel from the manifest config string (entries split by "|", each
 * with an optional ":weight"), either uniformly or by weight, and saveChannel persists the name,
 * its index and an A/B dice value. Most getters follow one pattern: an in-memory field, then a
 * stored preference, then a computed value that is written back.
 */
package app.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import app.appinfo.ApplicationInfoUtil;
import app.core.FeatureFlags;
import app.crypto.XorCodec;

import com.common.common.AppStateHelper;
import com.common.common.AppType;
import com.common.common.Channel;
import com.common.common.LauncherUtil;
import com.common.common.utils.DevicesUtils;
import com.common.common.utils.LocaleUtils;
import com.common.common.utils.SharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import lifecycle.ActivityTracker;

public class ChannelUtil {

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed object.
     */
    private static volatile ChannelUtil instance;
    private static final String localChannelKey;
    private static final String channelKeyAlt;
    private static final String extraKey;
    private static final String extraKeyTwo;
    private static String channelGroupMetaKey;
    /**
     * These four keys are left non-final because the constructor swaps umengChannelKey,
     * appChannelMetaKey, umengChannelIdKey and umengChannelAdIdKey for another set when the app
     * type is SDK. Being static, the swap changes the keys used by every method of the class.
     */
    private static String umengChannelKey;
    private static String appChannelMetaKey;
    private static String umengChannelIdKey;
    private static String umengChannelAdIdKey;

    private static final Pattern emptyPattern = Pattern.compile("");

    /**
     * Memory caches filled on first call by getRegionId, getRegion, getChannelIds,
     * getCachedChannelName and getCachedChannel; null means not yet loaded.
     */
    private String cachedRegion;
    private String cachedRegionValue;
    private String cachedChannelIds;
    private String cachedChannelName;
    private String channelCache;

    /**
     * Lazy copies of manifest meta-data values (with appChannel and publishLocalConfig below). An
     * empty value counts as not loaded, so a failed read is retried on the next call.
     */
    @Nullable
    private String channelConfig;
    private String appChannel;
    private String publishLocalConfig;
    /**
     * Last resolved channel. It is null until resolveChannel runs, and once set, even to "",
     * resolveChannel returns it without re-reading preferences or config.
     */
    private String channel;
    private Context context;
    /**
     * Region and channel named by debug marker files found in matchChannelFiles; when set they
     * take precedence in fetchRegion and resolveChannel.
     */
    private String localChannel;
    private String matchedChannel;
    /**
     * Cached result of getUmengChannel; empty means recompute.
     */
    private String umengChannel;
    private String cachedChannelGroup;
    /**
     * Index of the debug-matched channel, or -1 when none; any other value short-circuits
     * getChannelId.
     */
    private int channelIdCache;

    static {
        localChannelKey = XorCodec.xorDecode(new byte[]{}, new byte[]{});
        channelKeyAlt = XorCodec.xorDecode(new byte[]{}, new byte[]{});
        extraKey = XorCodec.xorDecode(new byte[]{}, new byte[]{});
        extraKeyTwo = XorCodec.xorDecode(new byte[]{}, new byte[]{});

        channelGroupMetaKey = "CHANNEL_GROUP";
        umengChannelKey = "UMENG_CHANNEL";
        appChannelMetaKey = XorCodec.xorDecode(new byte[]{}, new byte[]{});

        umengChannelIdKey = "UMENG_CHANNEL_ID";
        umengChannelAdIdKey = "UMENG_CHANNEL_AD_ID";
    }

    /**
     * Starts the config caches empty so their getters read the manifest on first use.
     */
    private ChannelUtil() {
        channelConfig = "";
        appChannel = "";
        publishLocalConfig = "";
        umengChannel = "";
        channelIdCache = -1;

        // SDK 类型时改用另一组 key
        if (AppType.SDK.equals(ActivityTracker.getAppType())) {
            umengChannelKey = XorCodec.xorDecode(new byte[]{}, new byte[]{});
            appChannelMetaKey = XorCodec.xorDecode(new byte[]{}, new byte[]{});
            umengChannelIdKey = XorCodec.xorDecode(new byte[]{}, new byte[]{});
            umengChannelAdIdKey = XorCodec.xorDecode(new byte[]{}, new byte[]{});
        }
    }

    /**
     * Only when AppStateHelper.isAdsABTest() is true, renames an A/B variant: a trailing "1"
     * becomes "9" and any other name gets "9" appended, e.g. "store1" becomes "store9" and "store"
     * becomes "store9". Otherwise the name is returned unchanged.
     */
    private String adjustForAbTest(String channelName) {
        if (AppStateHelper.isAdsABTest()) {
            if (channelName.endsWith("1")) {
                channelName = channelName.substring(0, channelName.length() - 1) + "9";
            } else {
                channelName = channelName + "9";
            }
        }
        return channelName;
    }

    /**
     * Derives the region id and channel id strings cached by getRegionId and getChannelIds and
     * writes both to preferences.
     */
    private void saveChannelIds() {
        int channelId = ChannelUtil.getInstance().getChannelId();
        int channelAdId = ChannelUtil.getInstance().getChannelAdId();
        // An ad id of -1 means no dice value is stored yet, or the build is not an install
        // version. In that case the channel is resolved first, which may run saveChannel and store
        // fresh ids before they are read again.
        if (channelAdId == -1) {
            ChannelUtil.getInstance().resolveChannel();
            channelId = ChannelUtil.getInstance().getChannelId();
            channelAdId = ChannelUtil.getInstance().getChannelAdId();
        }
        int idToCache = channelId;
        // A channel id of -1 or 0 is mapped from the dice: dice 1 gives 9 and anything else gives
        // 0. For example, channelId -1 with adId 1 caches region "9", while channelId 2 caches "2"
        // whatever the dice.
        if (channelId == 0 || channelId == -1) {
            if (channelAdId == 1) {
                idToCache = 9;
            } else {
                idToCache = 0;
            }
        }
        this.cachedRegion = idToCache + "";
        this.cachedChannelIds = channelId + "";
        SharedPreferencesUtil.getInstance().setInt(ActivityTracker.getContext(),"", idToCache);
        SharedPreferencesUtil.getInstance().setInt(ActivityTracker.getContext(),"", channelId);
    }

    /**
     * Debug-only override: nothing happens unless AppLogger.isDebugEnabled(). Each channel name
     * from the "|" config and each region from the "," PublishLocal config is tested against a
     * marker file named testModelPath + "_" + name, and the first existing file wins.
     */
    private void matchChannelFiles(Context context) {
        if (!AppLogger.isDebugEnabled()) {
            return;
        }
        String config = getChannelConfig();
        String testModelPath = AppLogger.testModelPath;
        // Without a configured path, the marker prefix is <external
        // storage>/APP_TOOLS/<packageKey>_CommonTestModel, so channel "a" is checked at
        // ..._CommonTestModel_a.
        if (TextUtils.isEmpty(testModelPath)) {
            String packageKey = ScreenUtil.getPackageKey(AppInfo.platform.type.name, context);
            String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            testModelPath = sdcardPath + File.separator + "APP_TOOLS" + File.separator + packageKey + "_CommonTestModel";
        }
        // Only multi-entry configs are scanned; a single channel never gets a marker match.
        if (!TextUtils.isEmpty(config) && config.contains("|")) {

            String[] channelParts = config.split("\\|");
            for (int i = 0; i < channelParts.length; i++) {
                String channelName = channelParts[i].split(":")[0];
                File channelFile = new File(testModelPath + "_" + channelName);
                if (channelFile.exists()) {
                    matchedChannel = channelName;
                    // Storing the position makes getChannelId return this index instead of the
                    // stored preference.
                    channelIdCache = i;
                    break;
                }
            }
        }
        String localConfig = getPublishLocal();
        // PublishLocal entries have the form "code:region", and the marker file is named after the
        // part after ":". For example, "us:na,gb:eu" checks ..._na and then ..._eu. The list is
        // scanned only when it contains ",".
        if (!TextUtils.isEmpty(localConfig) && localConfig.contains(",")) {
            String[] localParts = localConfig.split(",");
            for (int i = 0; i < localParts.length; i++) {
                String regionName = localParts[i].split(":")[1];
                Log.e("COM-ChannelUtil", "init: " + regionName);
                File regionFile = new File(testModelPath + "_" + regionName);
                if (regionFile.exists()) {
                    localChannel = regionName;
                    return;
                }
            }
        }
    }

    /**
     * Lazily creates the shared instance with double-checked locking; callers still need init to
     * supply the Context.
     */
    public static ChannelUtil getInstance() {
        if (instance == null) {
            synchronized (ChannelUtil.class) {
                if (instance == null) {
                    instance = new ChannelUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Persists an externally chosen channel id under umengChannelIdKey, and silently does nothing
     * before init has set the context. A debug marker match in channelIdCache still overrides this
     * value in getChannelId.
     */
    public void setChannelId(int channelId) {
        if (this.context != null) {
            SharedPreferencesUtil.getInstance().setInt(this.context, umengChannelIdKey, channelId);
            AppLogger.info("外部设置渠道ID为:" + channelId);
        }
    }

    /**
     * Returns the channel name remembered across launches: memory first, then the preference, else
     * the first configured channel from getDefaultChannel. That fallback is stored, so later
     * launches read the stored value before the manifest.
     */
    public String getCachedChannel() {
        if (channelCache == null) {
            String channel = SharedPreferencesUtil.getInstance().getString(ActivityTracker.getContext(), "", null);
            if (channel == null) {
                channel = ChannelUtil.getInstance().getDefaultChannel();
                SharedPreferencesUtil.getInstance().setString(ActivityTracker.getContext(), "", channel);
            }
            channelCache = channel;

        }
        return channelCache;
    }

    /**
     * Returns the debug-matched index when one exists, else the stored id, else -1.
     */
    public int getChannelId() {
        if (channelIdCache != -1) {
            return channelIdCache;
        }

        int channelId = -1;
        try {
            channelId = SharedPreferencesUtil.getInstance().getInt(context, umengChannelIdKey, -1);
        } catch (Exception e) {
            AppLogger.error("获取渠道ID出错:" + e.getMessage());
            // If the int read throws, the value is re-read as a string and parsed with -1 as
            // default, so an id stored as text still resolves. If both reads fail, the result
            // stays -1.
            try {
                String raw = SharedPreferencesUtil.getInstance().getString(context, umengChannelIdKey, "-1");
                channelId = PriceUtil.parseIntOrDefault(raw, -1);
            } catch (Exception e2) {
                AppLogger.error("获取渠道ID出错2:" + e2.getMessage());
            }
        }
        return channelId;
    }

    /**
     * Takes the first "|" entry of the channel config and drops any ":weight" suffix, e.g.
     * "a:1|b:3" gives "a". An empty config, a missing one or any exception yields "".
     */
    public String getDefaultChannel() {
        String defaultChannel = "";
        try {
            String personChannel = getInstance().getChannelConfig();
            if (personChannel != null && !personChannel.isEmpty()) {
                defaultChannel = personChannel.split("\\|")[0];
                if (defaultChannel.contains(":")) {
                    defaultChannel = defaultChannel.substring(0, defaultChannel.indexOf(":"));
                }
                AppLogger.info("" + defaultChannel);
            } else {
                AppLogger.info("渠道标识为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultChannel;
    }

    /**
     * Region lookup order: a debug marker region, then the "APPLocal" preference, then a match of
     * the SIM country code against the PublishLocal feature flag.
     */
    public String fetchRegion() {
        if (!TextUtils.isEmpty(localChannel)) {
            return localChannel;
        }
        String cached = SharedPreferencesUtil.getInstance().getString(this.context, "APPLocal", "");
        // An empty stored region fails this check, so a device that matched no entry repeats the
        // lookup, and re-stores "", on every call.
        if (!TextUtils.isEmpty(cached)) {
            AppLogger.debug("COM-ChannelUtil", "" + cached);
            return cached;
        }
        String region = "";
        String simCountryIso = DevicesUtils.getSimCountryIso(this.context);
        String localCountry = LocaleUtils.getInstance().getLocaleCountry(this.context);
        String networkCountry = DevicesUtils.getNetworkCountryIso(this.context);
        String publishLocal = "";
        String configLocal = FeatureFlags.getString("PublishLocal", "");
        // The flag is used only when it contains ":". Otherwise publishLocal stays "" and the
        // split below yields one entry that never has two parts, so region stays "".
        if (configLocal != null && configLocal.length() != 0 && configLocal.contains(":")) {
            publishLocal = configLocal;
        }
        AppLogger.debug("COM-ChannelUtil", "" + localCountry + "" + networkCountry + "" + simCountryIso + "" + publishLocal);
        String[] entries = publishLocal.split(",");
        if (entries != null && entries.length > 0) {
            int i = 0;
            while (true) {
                if (i >= entries.length) {
                    break;
                }
                String entry = entries[i];
                String[] parts = entry.split(":");
                // Each "code:region" entry whose code ends the SIM country ISO sets region, and
                // the loop never stops early, so the last match wins. For example, flag
                // "us:na,gb:eu" with SIM code "gb" gives "eu".
                if (parts.length == 2 && simCountryIso.endsWith(parts[0])) {
                    region = parts[1];
                }
                i++;
            }
        }
        AppLogger.debug("COM-ChannelUtil", "首次获取地区:" + region);
        SharedPreferencesUtil.getInstance().setString(this.context, "APPLocal", region);
        return region;
    }

    /**
     * Resolution order: debug marker channel, the in-memory channel, the channel stored by an
     * earlier saveChannel, then a fresh pick from the manifest config. A fresh pick is persisted
     * through saveChannel, so the choice stays fixed across launches.
     */
    public String resolveChannel() {
        if (!TextUtils.isEmpty(matchedChannel)) {
            return matchedChannel;
        }
        if (this.channel != null) {
            return this.channel;
        }
        this.channel = SharedPreferencesUtil.getInstance().getString(this.context, umengChannelKey, "");
        if (!TextUtils.isEmpty(this.channel)) {
            return this.channel;
        }
        try {
            String channelConfig = getChannelConfig();
            if (TextUtils.isEmpty(channelConfig)) {
                AppLogger.warn("COM-ChannelUtil", "");
            } else if (channelConfig.contains("|") && !channelConfig.contains(":")) {
                AppLogger.debug("COM-ChannelUtil", "多渠道。没有比例" + channelConfig);
                String[] channels = channelConfig.split("\\|");
                int randIdx = ScreenUtil.randomInt(0, channels.length - 1);
                String channelName = channels[randIdx];
                if (randIdx == 0) {
                    int dice = ScreenUtil.randomInt(0, 1);
                    if (dice == 0) {
                        return saveChannel(channelName, randIdx, dice);
                    }
                    return saveChannel(adjustForAbTest(channelName), randIdx, dice);
                }
                return saveChannel(channelName, randIdx, -1);
            } else if (!channelConfig.contains("|") || !channelConfig.contains(":")) {
                AppLogger.debug("COM-ChannelUtil", "只有单一渠道：" + channelConfig);
                int randBin = ScreenUtil.randomInt(0, 1);
                if (randBin == 0) {
                    return saveChannel(channelConfig.split(":")[0], -1, randBin);
                }
                return saveChannel(adjustForAbTest(channelConfig.split(":")[0]), -1, randBin);
            } else {
                // Weighted form "name:weight|name:weight". A missing or non-numeric weight throws,
                // and an all-zero total throws explicitly; both land in the catch below and the
                // method returns "".
                AppLogger.debug("COM-ChannelUtil", "多渠道。有比例：" + channelConfig);
                ArrayList<ChannelRange> ranges = new ArrayList<>();
                String[] channels = channelConfig.split("\\|");
                int idx = 0;
                int total = 0;
                for (String ch : channels) {
                    String name = ch.split(":")[0];
                    int ratio = Integer.parseInt(ch.split(":")[1]);
                    total += ratio;
                    ranges.add(new ChannelRange(idx, ratio, name));
                    idx++;
                }
                if (total == 0) {
                    throw new IllegalArgumentException("当前渠道配置有误，请检查渠道比例配置是否都为0");
                }
                // Each channel covers [pos/total, (pos+weight)/total]. For example, "a:1|b:3"
                // gives a = [0, 0.25] and b = [0.25, 1.0], so rand 0.4 picks b with index 1 and
                // dice -1. A value on a shared boundary goes to the earlier channel because the
                // loop returns on the first match.
                double rand = Math.random();
                AppLogger.debug("COM-ChannelUtil", "渠道随机数：" + rand);
                int pos = 0;
                for (int k = 0; k < ranges.size(); k++) {
                    ChannelRange range = ranges.get(k);
                    range.setLower(pos / ((double) total));
                    pos += range.getWeight();
                    range.setUpper(pos / ((double) total));
                    // pos > 0 keeps a leading zero-weight channel, whose range is [0, 0], from
                    // matching.
                    if (pos > 0 && rand >= range.getLower() && rand <= range.getUpper()) {
                        AppLogger.debug("COM-ChannelUtil", "渠道随机数匹配到的区间：" + range.getLower() + range.getUpper());
                        int channelIndex = range.getIndex();
                        AppLogger.debug("COM-ChannelUtil", "" + channelIndex);
                        String name = range.getName();
                        AppLogger.debug("COM-ChannelUtil", "渠道随机数匹配到的渠道：" + name);
                        if (channelIndex == 0) {
                            int dice = ScreenUtil.randomInt(0, 1);
                            if (dice == 0) {
                                return saveChannel(name, channelIndex, dice);
                            }
                            return saveChannel(adjustForAbTest(name), channelIndex, dice);
                        }
                        return saveChannel(name, channelIndex, -1);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged and reported through ErrorReporter rather than thrown.
            final String errorMsg = e.getMessage();
            AppLogger.debug("COM-ChannelUtil", "渠道读取异常：" + errorMsg);
            ErrorReporter.getInstance().report(this.context, "渠道读取异常:" + errorMsg, true);
        }
        // Caching "" here makes later calls on this instance return "" at the this.channel check
        // without retrying the config.
        this.channel = "";
        return "";
    }

    /**
     * Must run before any method that reads preferences through this.context. It also applies the
     * debug marker overrides, so call it before the first resolveChannel or fetchRegion.
     */
    public void init(Context context) {
        this.context = context;
        matchChannelFiles(context);
    }

    /**
     * Returns the app channel meta-data value, persisted under appChannelMetaKey on first success
     * so later calls read the preference; returns "" when neither source has a value.
     */
    public String getAppChannel() {
        String cached = SharedPreferencesUtil.getInstance().getString(this.context, appChannelMetaKey, "");
        if (!TextUtils.isEmpty(cached)) {
            return cached;
        }
        try {
            String metaChannel = getAppChannelMeta();
            AppLogger.debug("COM-ChannelUtil", "getAppChannel2---channel2:" + metaChannel);
            if (!TextUtils.isEmpty(metaChannel)) {
                SharedPreferencesUtil.getInstance().setString(this.context, appChannelMetaKey, metaChannel);
                return metaChannel;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppLogger.debug("COM-ChannelUtil", XorCodec.xorDecode(new byte[]{}, new byte[]{}));
        return "";
    }

    /**
     * -9999 marks a preference never written, in which case saveChannelIds computes and stores the
     * value. getChannelIds below follows the same scheme.
     */
    public String getRegionId() {
        if (this.cachedRegion == null) {
            int cachedId = SharedPreferencesUtil.getInstance().getInt(ActivityTracker.getContext(),"", -9999);
            if (-9999 == cachedId) {
                saveChannelIds();
            } else {
                this.cachedRegion = cachedId + "";
            }
        }
        return this.cachedRegion;
    }

    /**
     * Appends "-" + fetchRegion() when the name contains "google" or the channelEndWithLocal flag
     * is set; e.g. "google" with region "eu" becomes "google-eu". It then persists name, index and
     * dice under the current keys and caches the name for resolveChannel.
     */
    public String saveChannel(String channel, int index, int dice) {
        boolean forceLocal = FeatureFlags.getBoolean("channelEndWithLocal", false);
        if (channel.contains("google") || forceLocal) {
            channel = channel + "-" + fetchRegion();
        }
        SharedPreferencesUtil.getInstance().setString(this.context, umengChannelKey, channel);
        SharedPreferencesUtil.getInstance().setInt(this.context, umengChannelIdKey, index);
        SharedPreferencesUtil.getInstance().setInt(this.context, umengChannelAdIdKey, dice);
        AppLogger.debug("COM-ChannelUtil", "渠道,channel=" + channel + ", channel id = " + index + "" + dice);
        this.channel = channel;
        return channel;
    }

    /**
     * Returns the dice stored by saveChannel, or -1 when LauncherUtil.isInstallVersion is false or
     * nothing is stored. Like getChannelId, it retries as a parsed string if the int read throws.
     */
    public int getChannelAdId() {
        if (!LauncherUtil.isInstallVersion(context)) {
            return -1;
        }
        try {
            return SharedPreferencesUtil.getInstance().getInt(this.context, umengChannelAdIdKey, -1);
        } catch (Exception e) {
            AppLogger.error("获取渠道ID出错:" + e.getMessage());
            try {
                String raw = SharedPreferencesUtil.getInstance().getString(this.context, umengChannelAdIdKey, "-1");
                return PriceUtil.parseIntOrDefault(raw, -1);
            } catch (Exception e2) {
                AppLogger.error("获取渠道ID出错2:" + e2.getMessage());
            }
        }
        return -1;
    }

    /**
     * Reads the CHANNEL_GROUP meta-data once. Unlike the other meta-data getters, it caches "" on
     * failure, so a missing value is never re-read.
     */
    public String getChannelGroup() {
        if (this.cachedChannelGroup == null) {
            try {
                Context context = ActivityTracker.getContext();
                ApplicationInfo appInfo = ApplicationInfoUtil.getApplicationInfo(context);
                this.cachedChannelGroup = PriceUtil.trimMeta(appInfo.metaData.get(channelGroupMetaKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (this.cachedChannelGroup == null) {
                this.cachedChannelGroup = "";
            }
        }
        return this.cachedChannelGroup;
    }

    /**
     * Lazily reads the manifest meta-data under umengChannelKey. Exceptions, such as missing
     * metaData, are printed and leave the cached value unchanged, so the next call retries.
     */
    public String getChannelConfig() {
        if (TextUtils.isEmpty(this.channelConfig)) {
            try {
                Context context = ActivityTracker.getContext();
                ApplicationInfo appInfo = ApplicationInfoUtil.getApplicationInfo(context);
                this.channelConfig = PriceUtil.trimMeta(appInfo.metaData.get(umengChannelKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.channelConfig;
    }

    /**
     * Region remembered across launches: memory, then the preference, else fetchRegion's result,
     * which is then stored.
     */
    public String getRegion() {
        if (this.cachedRegionValue == null) {
            String region = SharedPreferencesUtil.getInstance().getString(ActivityTracker.getContext(), "", null);
            if (region == null) {
                region = ChannelUtil.getInstance().fetchRegion();
                SharedPreferencesUtil.getInstance().setString(ActivityTracker.getContext(), "", region);
            }
            this.cachedRegionValue = region;
        }
        return this.cachedRegionValue;
    }

    public String getAppChannelMeta() {
        if (TextUtils.isEmpty(this.appChannel)) {
            try {
                Context context = ActivityTracker.getContext();
                ApplicationInfo appInfo = ApplicationInfoUtil.getApplicationInfo(context);
                this.appChannel = PriceUtil.trimMeta(appInfo.metaData.get(appChannelMetaKey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.appChannel;
    }

    /**
     * Same scheme as getRegion, but the fallback value comes from getChannelGroup.
     */
    public String getCachedChannelName() {
        if (this.cachedChannelName == null) {
            String channelName = SharedPreferencesUtil.getInstance().getString(ActivityTracker.getContext(), "", null);
            if (channelName == null) {
                channelName = ChannelUtil.getInstance().getChannelGroup();
                SharedPreferencesUtil.getInstance().setString(ActivityTracker.getContext(), "", channelName);
            }
            this.cachedChannelName = channelName;
        }
        return this.cachedChannelName;
    }

    /**
     * True when the channel config holds more than one "|"-separated entry; false for a single
     * entry or a null config.
     */
    public boolean hasMultipleChannels() {
        String config = getChannelConfig();
        if (config != null) {
            return config.contains("|");
        }
        return false;
    }

    /**
     * Compares getUmengChannel() with the three store channel constants by exact string equality.
     */
    public boolean isStoreChannel() {
        String channel = getUmengChannel();
        return Channel.GOOGLE.getChannel().equals(channel) ||
                Channel.SAMSUNG.getChannel().equals(channel) ||
                Channel.AMAZON.getChannel().equals(channel);
    }

    /**
     * Reads the PUBLISH_LOCAL meta-data, the "code:region" list that matchChannelFiles scans for
     * debug region markers.
     */
    public String getPublishLocal() {
        if (TextUtils.isEmpty(this.publishLocalConfig)) {
            try {
                Context appContext = ActivityTracker.getContext();
                ApplicationInfo info = ApplicationInfoUtil.getApplicationInfo(appContext);
                this.publishLocalConfig = PriceUtil.trimMeta(info.metaData.get("PUBLISH_LOCAL"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.publishLocalConfig;
    }

    public String getChannelIds() {
        if (this.cachedChannelIds == null) {
            int cachedId = SharedPreferencesUtil.getInstance().getInt(ActivityTracker.getContext(),"", -9999);
            if (-9999 == cachedId) {
                saveChannelIds();
            } else {
                this.cachedChannelIds = cachedId + "";
            }
        }
        return this.cachedChannelIds;
    }

    /**
     * Derives the first configured channel name like getDefaultChannel, adding "-" + region under
     * the same rule as saveChannel. It does not consult the channel picked by resolveChannel, and
     * the result is cached only when non-empty.
     */
    public String getUmengChannel() {
        if (!TextUtils.isEmpty(umengChannel)) {
            return umengChannel;
        }
        try {
            String channelInfo = getChannelConfig();
            if (channelInfo != null && !channelInfo.isEmpty()) {
                String[] parts = channelInfo.split("\\|");
                String defaultChannel = parts[0];
                if (defaultChannel.contains(":")) {
                    defaultChannel = defaultChannel.substring(0, defaultChannel.indexOf(":"));
                }
                boolean forceLocal = FeatureFlags.getBoolean("channelEndWithLocal", false);
                if (defaultChannel.contains("google") || forceLocal) {
                    umengChannel = defaultChannel + "-" + fetchRegion();
                } else {
                    umengChannel = defaultChannel;
                }
            } else {
                AppLogger.debug("COM-ChannelUtil", "友盟渠道为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return umengChannel;
    }

    /**
     * One weighted entry of the channel config: index is its position, weight its ratio, and
     * lower/upper are the fraction bounds filled in while resolveChannel scans.
     */
    static class ChannelRange {
        private double upper;
        private int index;
        private double lower;
        private int weight;
        private String name;

        public ChannelRange(int index, int weight, String name) {
            this.index = index;
            this.weight = weight;
            this.name = name;
        }

        public double getUpper() {
            return this.upper;
        }

        public int getIndex() {
            return this.index;
        }

        public double getLower() {
            return this.lower;
        }

        public void setLower(double value) {
            this.lower = value;
        }

        public String getName() {
            return this.name;
        }

        public void setUpper(double value) {
            this.upper = value;
        }

        public int getWeight() {
            return this.weight;
        }
    }
}
