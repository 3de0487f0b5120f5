/*
 * Downloads configuration files named in an online config response from OSS, stores each one
 * encrypted in app storage, and writes the RCFOSSConfigMapper file that maps parameter names to
 * local file names. fillOssConfigMap later reads that mapper and puts each decrypted file's
 * content into the online parameters. Downloads run in up to 5 attempts; an attempt succeeds only
 * when downloadFile succeeds for every file, and each attempt is reported through the stats
 * reporter. A response without ossUrlParam deletes the mapper, so no OSS values are merged.
 */
package app.onlineconfig;

import android.content.Context;
import android.text.TextUtils;

import app.crypto.XorCodec;
import app.stats.EventFilterManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.channel.AesUtil;
import app.channel.CompanyNameResolver;
import lifecycle.ActivityTracker;

public class OssConfigLoader {
    /**
     * Decoded once when the class loads and prepended to each OSS path.
     */
    private static final String ossPathPrefix = XorCodec.xorDecode(new byte[]{}, new byte[]{});
    private final OssDownloader downloader;
    private final OnlineConfigReporter statsReporter;

    public OssConfigLoader(OssDownloader downloader, OnlineConfigReporter statsReporter) {
        this.downloader = downloader;
        this.statsReporter = statsReporter;
    }

    /**
     * 校验OSS配置文件是否已经下载完毕
     */
    private boolean isFileDownloaded(Context context, String fileName) {
        File localFile = new File(context.getFilesDir(), fileName);
        // Any non-empty file counts as done, so a file is not downloaded again while it exists.
        return localFile.exists() && localFile.length() > 0;
    }

    public static void fillOssConfigMap(ConcurrentHashMap<String, String> onlineParams) {
        if (ConfigUtils.fileExists(ActivityTracker.getAppContext(), "RCFOSSConfigMapper")) {
            String json = ConfigUtils.readFile(ActivityTracker.getAppContext(), "RCFOSSConfigMapper");
            try {
                if(!TextUtils.isEmpty(json)) {
                    ConfigUtils.logError("OSS配置文件内容 = " + json);
                }
                // A parse failure or a non-string entry ends the loop; entries already put stay in
                // onlineParams.
                JsonObject ossConfigJson = (JsonObject) new JsonParser().parse(json);
                Set<String> keys = ossConfigJson.keySet();
                for (String key : keys) {
                    String remoteOssPath = ossConfigJson.get(key).getAsString();
                    String fileContent = ConfigUtils.decrypt(ConfigUtils.readFile(ActivityTracker.getAppContext(), remoteOssPath));
                    ConfigUtils.logError(""+key + " value:" + fileContent);
                    onlineParams.put(key, fileContent);
                    if ("nds_event_filter".equals(key)) {
                        //设置事件过滤的值
                        EventFilterManager.getInstance().setEventFilter(new JsonPrimitive(fileContent));
                    }
                }
            } catch (Exception e) {
                ConfigUtils.logError("解析OSS配置文件出现异常");
            }
        }
    }

    private boolean downloadFile(Context context, boolean urlEncryption, String remoteOssSecretKey, String ossFilePath, String localFileName) throws Exception {
        // Checked before the local file, so a missing key fails even for a file already
        // downloaded.
        if (urlEncryption && TextUtils.isEmpty(remoteOssSecretKey)) {
            ConfigUtils.logError("【OSS】文件加密 但密钥为空，失败");
            return false;
        }

        String ossFileContent;
        if (isFileDownloaded(context, localFileName)) {
            ConfigUtils.logError("【OSS】文件已经下载过, fileName:" + localFileName);
            return true;
        }
        ossFileContent = downloader.download(ossFilePath);
        ConfigUtils.logError("【OSS】下载文件内容 = " + ossFilePath);
        // An empty download skips decryption and is still written, since only null counts as
        // failure.
        if (!TextUtils.isEmpty(ossFileContent)) {
            if (urlEncryption) {
                ossFileContent = AesUtil.decrypt(ossFileContent, remoteOssSecretKey, "0000000000000000");
            }
        }
        if (ossFileContent != null) {
            //加密后写入本地文件
            String encryptedJson = ConfigUtils.buildEncryptedPath(ossFileContent);
            ConfigUtils.writeFile(context, localFileName, encryptedJson);
            return true;
        }
        ConfigUtils.logError("【OSS】下载文件内容出现异常");
        return false;
    }

    /**
     * 从OSS下载配置文件
     *
     * @return 是否下载成功
     */
    public boolean downloadOssFiles(Context context, JsonObject jsonObject) {
        if (jsonObject.has("ossUrlParam")) {
            try {
                JsonArray ossUrlParam = jsonObject.getAsJsonArray("ossUrlParam");
                JsonObject ossUrlEncryption = jsonObject.getAsJsonObject("ossUrlEncryption");
                JsonElement remoteOssSecretKeyElement = jsonObject.get("remoteOssSecretKey");
                String remoteOssSecretKey = remoteOssSecretKeyElement == null ? null : remoteOssSecretKeyElement.getAsString();
                Map<String, String> ossUrlParamMap = new HashMap<>();
                // Names in ossUrlParam without an entry in paramValueMap are skipped; a missing
                // paramValueMap throws, and the method returns false.
                JsonObject paramValueMap = jsonObject.getAsJsonObject("paramValueMap");
                for (JsonElement key : ossUrlParam) {
                    String keyValue = key.getAsString();
                    if (paramValueMap.has(keyValue)) {
                        ossUrlParamMap.put(keyValue, paramValueMap.get(keyValue).getAsString());
                    }
                }
                ConfigUtils.logError("【OSS】ossUrlParamMap = " + ossUrlParamMap.toString());
                boolean canRetry = true;
                //最多尝试下载5次
                int totalTries = 5;
                int currTry = 0;
                boolean result = false;
                String ossUrlRemotePath = "";
                //记录参数名到本地文件名的映射
                JsonObject convertedMapper = new JsonObject();
                while (currTry < totalTries && canRetry) {
                    String requestUuid = UUID.randomUUID().toString();
                    long startTime = System.currentTimeMillis();
                    try {
                        //保证多个文件同时下载成功的时候才会消除重试
                        canRetry = false;
                        Set<String> paramNames = ossUrlParamMap.keySet();
                        for (String paramName : paramNames) {
                            JsonElement elementUrlEncryption = ossUrlEncryption == null ? null : ossUrlEncryption.get(paramName);
                            boolean encryption =  elementUrlEncryption != null && elementUrlEncryption.getAsBoolean();
                            String ossPath = ossUrlParamMap.get(paramName);
                            ossUrlRemotePath = (ossPathPrefix + ossPath);
                            // The local name comes from the full remote path, so the same path
                            // maps to the same file across runs and isFileDownloaded can skip it.
                            String localFileName = CompanyNameResolver.toFileName(ossUrlRemotePath);
                            // 文件已经下载过了，或者下载成功， 将结果放入新的MAP里
                            if (downloadFile(context, encryption, remoteOssSecretKey, ossUrlRemotePath, localFileName)) {
                                convertedMapper.add(paramName, new JsonPrimitive(localFileName));
                                continue;
                            }
                            ConfigUtils.logError("" + ossUrlRemotePath);
                            // The first failing file aborts the attempt; files saved before it are
                            // kept and skipped on the next try.
                            throw new RuntimeException("文件下载失败");
                        }
                        result = true;
                        // Elapsed milliseconds of this attempt only.
                        int costTime = (int) (System.currentTimeMillis() - startTime);
                        // Reports the last path and a 1-based attempt number, e.g. success on the
                        // third try reports 3; with no OSS parameters it reports an empty path.
                        statsReporter.reportOssEvent(true, ossUrlRemotePath, requestUuid, currTry + 1, costTime);
                        break;
                    } catch (Exception e) {
                        ConfigUtils.logError("【OSS】下载文件内容出现异常" + ossUrlRemotePath);
                        canRetry = true;
                    }
                    // Only failed attempts reach here, since success breaks out of the loop first.
                    int costTime = (int) (System.currentTimeMillis() - startTime);
                    statsReporter.reportOssEvent(false, ossUrlRemotePath, requestUuid, currTry + 1, costTime);
                    currTry++;
                }
                if (result) {
                    // The mapper is written only after a fully successful attempt; after 5
                    // failures the old mapper stays and false is returned.
                    ConfigUtils.writeFile(context, "RCFOSSConfigMapper", convertedMapper.toString());
                    ConfigUtils.logError("");
                    return true;
                }
                ConfigUtils.logError("");
                throw new RuntimeException("文件下载失败");
            } catch (Exception e) {
                ConfigUtils.logError("");
                return false;
            }
        } else {
            //没有OSS配置，则删除本地OSS映射文件
            if (ConfigUtils.fileExists(context, "RCFOSSConfigMapper")) {
                ConfigUtils.logError("【OSS】OSS_LOCAL_FILE_NAME delete " + "success:" + ConfigUtils.deleteFile(context, "RCFOSSConfigMapper"));
            }
        }
        //表示不需要在OSS下载配置，但它是成功的
        ConfigUtils.logError("");
        return true;
    }
}
