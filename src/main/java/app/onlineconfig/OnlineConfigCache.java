/*
 * Keeps the online parameters and AB experiment values in memory and persists them encrypted in
 * the onlineSp2 preferences under onlineJson2 and onlineJsonAb. Reads parse the stored JSON lazily
 * on first use. applyCacheConfig and applyNonEffectiveConfig stamp _cur_req_ver, save the AB and
 * parameter JSON, and reparse both; parsing also pulls in OSS file contents through
 * OssConfigLoader. Cache duration and update time use the uptime clock and are persisted, so
 * getRemainingCacheTime can report how long the cache period has left.
 */
package app.onlineconfig;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import app.crypto.XorCodec;
import app.stats.EventFilterManager;
import com.common.common.utils.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.channel.AppInfo;
import lifecycle.ActivityTracker;

public class OnlineConfigCache {
    /**
     * Preference keys for the duration, update time and config version, decoded once when the
     * class loads.
     */
    private static final String durationKey = XorCodec.xorDecode(new byte[]{}, new byte[]{});
    private static final String updateTimeKey = XorCodec.xorDecode(new byte[]{}, new byte[]{});
    private static final String configVersionKey = XorCodec.xorDecode(new byte[]{},new byte[]{});
    /**
     * 在线参数
     */
    private ConcurrentHashMap<String, String> onlineParams;
    /**
     * AB配置
     */
    private ConcurrentHashMap<String, String> abConfig = new ConcurrentHashMap<>(4);
    /**
     * 缓存时长
     */
    private Long cacheDuration;
    /**
     * 更新时间点，单位毫秒（开机后经过的时间）
     */
    private Long updateTime;
    /**
     * AB配置参数KEY
     */
    private List<String> abKeys = new ArrayList<>(4);
    /**
     * 当前在线参数配置版本号
     */
    private String configVersion;

    /**
     * 标志位：是否已拿到在线参数
     */
    private volatile boolean onlineParamsReceived = false;

    /**
     * Null until loadCachedRequestHash finds a stored value or setRequestHash is called.
     */
    private String requestHash;

    /**
     * 读取本地存储的加密内容并解密
     */
    private static String loadStoredJson(String fileName) {
        // A missing entry yields an empty string, which is passed to decrypt as is.
        String encryptedData = SharedPreferencesUtil.getInstance().getStringWithTag("onlineSp2", fileName, "");
        return ConfigUtils.decrypt(encryptedData);
    }

    private long getUpdateTime() {
        if (updateTime == null) {
            // Loaded once from preferences; 0 means no time was ever stored. The value is uptime,
            // which restarts at reboot, so a stored value can exceed the current clock.
            updateTime = SharedPreferencesUtil.getInstance().getLong(ActivityTracker.getAppContext(), updateTimeKey, 0L);
        }
        return updateTime;
    }

    // 解析在线参数和AB配置
    private void parseOnlineParams(String mappingJson, String abConfigJson) {
        if (onlineParams == null) {
            onlineParams = new ConcurrentHashMap<>();
        }
        try {
            // Empty or "{}" input keeps the current parameters untouched, yet the AB and OSS steps
            // below still run.
            if (!TextUtils.isEmpty(mappingJson) && !"{}".equals(mappingJson)) {
                // A non-object JSON fails the cast, and the catch below leaves the parameters
                // empty.
                JsonObject json = (JsonObject) new JsonParser().parse(mappingJson);
                onlineParams.clear();
                Set<String> keys = json.keySet();
                for (String key : keys) {
                    String value = "";
                    JsonElement element = json.get(key);
                    if(element!=null && element.isJsonPrimitive()){
                        // Primitives are stored as their text, e.g. 5 becomes "5" and true becomes
                        // "true"; objects, arrays and JSON null are stored as their JSON text.
                        value = element.getAsString();
                    }else if(element!=null){//非基本类型的值保存其JSON字符串
                        value = element.toString();
                    }
                    if(value != null && key!=null) {
                        onlineParams.put(key, value);
                    }
                }
                //设置事件过滤的值
                JsonElement element = json.get("nds_event_filter");
                EventFilterManager.getInstance().setEventFilter(element);
            }
        } catch (Exception e) {
            onlineParams.clear();
        }
        // 解析AB配置参数
        parseAbConfig(abConfigJson);

        // 将OSS配置映射的内容填充到onlineParams当中
        OssConfigLoader.fillOssConfigMap(onlineParams);
    }

    /**
     * 保存数据到本地
     */
    private void saveStoredJson(String key, String stringData) {
        String encodedData = ConfigUtils.buildEncryptedPath(stringData);
        SharedPreferencesUtil.getInstance().setStringWithTag("onlineSp2", key, encodedData);
    }

    /**
     * 解析AB实验结果
     */
    private void parseAbConfig(String abConfigJson) {
        try {
            if (!TextUtils.isEmpty(abConfigJson)) {
                JsonObject item = new JsonParser().parse(abConfigJson).getAsJsonObject();
                if (item != null) {
                    // A new map replaces the old one instead of clearing it, so a map obtained
                    // earlier from getAbConfig keeps the previous values.
                    abConfig = new ConcurrentHashMap<>(4);
                    abKeys.clear();
                    Set<String> keys = item.keySet();
                    for (String key : keys) {
                        abKeys.add(key);
                        // A value that is a JSON object throws here; the catch then clears
                        // everything, including keys already added.
                        abConfig.put(key, item.get(key).getAsString());
                    }
                    ConfigUtils.logError(abConfig.toString());
                    return;
                }
            }
        } catch (Exception e) {
            ConfigUtils.logError("解析AB配置出现异常");
        }

        // Reached for empty input or any failure: both AB structures end up empty.
        if (abConfig != null) {
            abConfig.clear();
        }

        if (abKeys != null) {
            abKeys.clear();
        }
    }

    /**
     * Reuses the stored parameters for a cached request: only the current request version is
     * stamped in before they are saved and reparsed with the new AB result. If nothing usable is
     * stored, the cast fails before anything is saved.
     */
    public void applyCacheConfig(Context context, JsonObject result) {
        // 读取本地缓存的在线参数
        String oldJson = loadStoredJson("onlineJson2");

        String mergeJson;
        try {
            JsonObject oldJsonObject = (JsonObject) new JsonParser().parse(oldJson);
            oldJsonObject.addProperty("_cur_req_ver", AppInfo.getInstance().getRequestVersion(context));
            mergeJson = oldJsonObject.toString();

            saveAbConfig(result);
            saveStoredJson("onlineJson2", mergeJson);
            // A null AB result becomes an empty string, which clears the in-memory AB values.
            parseOnlineParams(mergeJson, result == null ? "" : result.toString());
            ConfigUtils.logError("请求缓存生效中，缓存参数配置 = " + mergeJson);
        } catch (Exception e) {
            ConfigUtils.logError("请求缓存生效中，本地配置合并版本号失败, exception:" + e.getMessage());
        }
    }

    public void setConfigVersion(JsonElement configVersion) {
        if (configVersion != null) {
            String value = configVersion.getAsString();
            if (value != null) {
                this.configVersion = value;
                SharedPreferencesUtil.getInstance().setString(ActivityTracker.getAppContext(), configVersionKey, this.configVersion);
            }
        }
    }

    public void setCacheDuration(JsonElement duration) {
        if (duration != null) {
            cacheDuration = duration.getAsLong();
            // getRemainingCacheTime adds the duration to this millisecond uptime, so the duration
            // is taken as milliseconds; the uptime clock ignores wall-clock changes.
            updateTime = SystemClock.elapsedRealtime();
            SharedPreferencesUtil.getInstance().setLong(ActivityTracker.getAppContext(), durationKey, cacheDuration);
            SharedPreferencesUtil.getInstance().setLong(ActivityTracker.getAppContext(), updateTimeKey, updateTime);
        }
    }

    public String getOnlineParam(String key) {
        try {
            if (onlineParams == null) {
                // First access parses both stored JSON strings; later calls use the in-memory
                // copy.
                parseOnlineParams(loadStoredJson("onlineJson2"),loadStoredJson("onlineJsonAb"));
            }
            if (onlineParams.containsKey(key)) {
                return onlineParams.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Missing keys and any failure both give an empty string, never null.
        return "";
    }

    public String getRequestHash() {
        return requestHash;
    }

    public void loadCachedRequestHash() {
        String hashValue = SharedPreferencesUtil.getInstance().getStringWithTag("onlineSp2", "REQUEST_HASH_KEY", "");
        if (!TextUtils.isEmpty(hashValue)) {
            this.requestHash = hashValue;
            ConfigUtils.logError("getCachedRequestHash hashValue:" + hashValue);
        }
    }

    public long getCacheDuration() {
        if (cacheDuration == null) {
            // 0 when nothing was stored, which getRemainingCacheTime treats as no caching.
            cacheDuration = SharedPreferencesUtil.getInstance().getLong(ActivityTracker.getAppContext(), durationKey, 0L);
        }
        return cacheDuration;
    }

    public Map<String, String> getAbConfig() {
        return abConfig;
    }

    public void resetCacheTimes() {
        cacheDuration = 0L;
        updateTime = 0L;
        SharedPreferencesUtil.getInstance().setLong(ActivityTracker.getAppContext(), durationKey, 0L);
        SharedPreferencesUtil.getInstance().setLong(ActivityTracker.getAppContext(), updateTimeKey, 0L);
    }

    /**
     * 获取在线参数
     */
    public HashMap<String, String> getOnlineParamsMap() {
        if (onlineParams == null) {
            parseOnlineParams(loadStoredJson("onlineJson2"),loadStoredJson("onlineJsonAb"));
        }
        return new HashMap<>(onlineParams);
    }

    // 保存AB配置，为空时清空
    public void saveAbConfig(JsonObject result) {
        if (result != null) {
            ConfigUtils.logError(""+result);
            saveStoredJson("onlineJsonAb", result.toString());
        } else {
            // The empty string stored here makes parseAbConfig clear the AB values on the next
            // load.
            saveStoredJson("onlineJsonAb", "");
        }
    }

    /**
     * 获取本地保存的配置版本号，为空时返回null
     */
    public String getConfigVersion() {
        if (configVersion == null) {
            configVersion = SharedPreferencesUtil.getInstance().getString(ActivityTracker.getAppContext(), configVersionKey, "");
        }
        // An empty stored version is reported as null, and the empty value stays cached, so
        // preferences are not read again.
        return (TextUtils.isEmpty(configVersion)) ? null : configVersion;
    }

    public void applyNonEffectiveConfig(Context context, JsonObject result, JsonObject resultAb) {
        // Adds _cur_req_ver to the caller's object itself; result must not be null.
        result.addProperty("_cur_req_ver", AppInfo.getInstance().getRequestVersion(context));
        String mergeJson = result.toString();

        saveAbConfig(resultAb);
        saveStoredJson("onlineJson2", mergeJson);
        parseOnlineParams(mergeJson, resultAb == null?"":resultAb.toString());
        ConfigUtils.logError("请求缓存不生效，保存下发的参数配置");
    }

    public List<String> getAbKeys() {
        return abKeys;
    }

    public int getRetryCount(String key) {
        String retryKey = key + "_RETRY_COUNT";
        int retryCount = 0;
        // Retry counts live in abConfig under the key plus _RETRY_COUNT, e.g. login becomes
        // login_RETRY_COUNT; a non-numeric value makes parseInt throw to the caller.
        String count = abConfig.get(retryKey);
        if (count != null) {
            retryCount = Integer.parseInt(count);
        }
        return retryCount;
    }

    public void markOnlineParamsReceived() {
        onlineParamsReceived = true;
        ConfigUtils.logError("通知在线参数已经拿到, 结果:" + onlineParamsReceived);
    }

    public boolean isOnlineParamsReceived() {
        return onlineParamsReceived;
    }

    public void setRetryCount(String key, String retryCount) {
        String retryKey = key + "_RETRY_COUNT";
        // Changes memory only; it reaches storage when removeParam later saves the whole AB map.
        abConfig.put(retryKey, retryCount);
    }

    public void setRequestHash(String requestHash) {
        this.requestHash = requestHash;
        SharedPreferencesUtil.getInstance().setStringWithTag("onlineSp2", "REQUEST_HASH_KEY", requestHash);
    }

    public long getRemainingCacheTime() {
        long remaining = 0;
        long duration = getCacheDuration();

        if (duration == 0) {
            return remaining;
        }

        long now = SystemClock.elapsedRealtime();
        long previous = getUpdateTime();
        // No stored time, or a stored uptime beyond the current one after a reboot, resets both
        // values and reports 0.
        if (previous == 0 || previous > now) {
            resetCacheTimes();
            return remaining;
        }

        // E.g. duration 60000, update at 1000 and now 31000 gives 30000; at now 70000 it gives
        // -9000, so 0 or less means expired or no caching.
        remaining = previous + duration - now;
        return remaining;
    }

    /**
     * Drops the key and its retry count from memory; with justCache true the remaining AB map,
     * retry counts included, is rewritten to onlineJsonAb. The stored parameter JSON is never
     * touched.
     */
    public void removeParam(String key, boolean justCache) {
        abConfig.remove(key);
        abKeys.remove(key);
        abConfig.remove(key + "_RETRY_COUNT");
        if (justCache) {
            Gson gson = new Gson();
            String result = gson.toJsonTree(abConfig).getAsJsonObject().toString();
            saveStoredJson("onlineJsonAb", result);
        }
    }
}
