/*
 * Turns one JSON response from the online-parameter server into cache updates and a ConfigResult.
 * A response counts as successful only when its code field is "0000". In that case resultCache
 * chooses between reusing cached data and downloading new files through OssConfigLoader before the
 * new parameters and hash are stored. Any exception is logged and ends the call with the flags set
 * so far.
 */
package app.onlineconfig;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class OnlineConfigParser {
    private final OssConfigLoader ossLoader;
    private final OnlineConfigCache cache;

    public OnlineConfigParser(OssDownloader fetcher, OnlineConfigCache cache, OnlineConfigReporter reporter) {
        this.cache = cache;
        this.ossLoader = new OssConfigLoader(fetcher, reporter);
    }

    /**
     * True only when resultCache is present and equals "same"; a missing field or any other value
     * gives false.
     */
    private boolean isResultCached(JsonObject jsonParams) {
        if (jsonParams.has("resultCache")) {
            return "same".equals(jsonParams.get("resultCache").getAsString());
        }
        return false;
    }

    /**
     * An empty hash is not stored, so the previous one stays, although it is still logged.
     */
    private void saveHashCode(JsonObject jsonObject) {
        if (jsonObject.has("resultHashCode")) {
            String hash = jsonObject.get("resultHashCode").getAsString();
            if (!TextUtils.isEmpty(hash)) {
                cache.setRequestHash(hash);
            }
            ConfigUtils.logError("保存下发的参数配置，hash = " + hash);
        }
    }

    public ConfigResult parseResponse(Context context, String jsonResult) {
        boolean success = false;
        boolean changed = false;
        try {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonOnlineConfig = jsonParser.parse(jsonResult).getAsJsonObject();
            // These two fields are written to the cache before the code is checked, so even a
            // rejected response updates them.
            cache.setCacheDuration(jsonOnlineConfig.get("unixTimeStamp"));
            cache.setConfigVersion(jsonOnlineConfig.get("zoneTime"));

            JsonElement codeElement = jsonOnlineConfig.get("code");
            if (codeElement.isJsonPrimitive()) {
                String code = codeElement.getAsJsonPrimitive().getAsString();
                ConfigUtils.logError("" + code);
                if ("0000".equals(code)) {
                    JsonElement abValueMapElement = jsonOnlineConfig.get("abValueMap");
                    JsonObject jsonAbValueMap = abValueMapElement != null ? abValueMapElement.getAsJsonObject() : null;
                    // A missing paramValueMap leaves jsonParams null, so the has call in
                    // isResultCached throws and the catch below returns (false, false).
                    JsonObject jsonParams = (JsonObject) jsonOnlineConfig.get("paramValueMap");

                    changed = isResultCached(jsonParams);
                    // For example, code "0000" with resultCache "same" returns (true, true), while
                    // a new result whose OSS download succeeds returns (true, false).
                    if (changed) {
                        cache.applyCacheConfig(context, jsonAbValueMap);
                    } else {
                        // A failed download returns before saveHashCode runs, so the stored hash
                        // is left as it was.
                        if (!ossLoader.downloadOssFiles(context, jsonOnlineConfig)) {
                            ConfigUtils.logError("请求OSS过程出现异常，本次请求不生效。");
                            return new ConfigResult(false, false);
                        }
                        saveHashCode(jsonOnlineConfig);
                        cache.applyNonEffectiveConfig(context, jsonParams, jsonAbValueMap);
                    }
                    
                    success = true;
                }
            }
        } catch (Exception e) {
            ConfigUtils.logError("" + e);
        }
        return new ConfigResult(success, changed);
    }
}
