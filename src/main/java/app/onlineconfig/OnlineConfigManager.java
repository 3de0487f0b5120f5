/*
 * Process-wide entry point for online parameters, tying together a cache, a reporter for load
 * states and listeners, and a downloader that fetches updates. Reads such as getValue and
 * getAllParams are served from the cache, while refresh, stop and tryFetch are forwarded to the
 * downloader. The downloader receives the same cache and reporter instances that the manager reads
 * from.
 */
package app.onlineconfig;

import java.util.HashMap;

import app.listener.ConfigSuccessListener;

import app.channel.AppLogger;

import lifecycle.ActivityTracker;

/**
 * 在线参数
 */
public class OnlineConfigManager {
    /**
     * 在线参数缓存
     */
    private final OnlineConfigCache configStore;
    
    /**
     * 事件上报与加载状态回调
     */
    private final OnlineConfigReporter reporter;

    /**
     * 获取网络数据
     */
    private final OssDownloader fetcher;

    /**
     * 单例
     */
    private static volatile OnlineConfigManager instance;

    /**
     * The stored request hash is loaded before the downloader, which shares this cache, is
     * created. The downloader gets whatever context ActivityTracker holds at the first getInstance
     * call.
     */
    private OnlineConfigManager() {
        this.configStore = new OnlineConfigCache();
        this.reporter = new OnlineConfigReporter();

        this.configStore.loadCachedRequestHash();

        this.fetcher = new OssDownloader(ActivityTracker.getContext(), configStore, reporter);
    }

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to other
     * threads, and the lock allows only one to be constructed.
     */
    public static OnlineConfigManager getInstance() {
        if (instance == null) {
            synchronized (OnlineConfigManager.class) {
                if (instance == null) {
                    instance = new OnlineConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 刷新在线参数
     */
    public void refresh() {
        fetcher.refresh();
    }

    /**
     * 停止在线参数检查
     */
    public void stop() {
        fetcher.stop();
    }

    public String getDeviceKey() {
        return configStore.getConfigVersion();
    }

    public boolean tryFetch(boolean expire) {
        return fetcher.tryFetch(expire);
    }

    /**
     * 获取在线参数的值
     * @param key 参数 key
     * @return 参数 value
     */
    public String getValue(String key) {
        String value = configStore.getOnlineParam(key);
        // Each read is reported to the downloader with its key after the cached value has been
        // taken.
        fetcher.onParamRead(key);
        
        if (AppLogger.isDebug()) {
            ConfigUtils.logError("" + key + ", value:" + value);
        }
        return value;
    }

    /**
     * 获取配置的有效时间戳
     */
    public long getLastUpdateTime() {
        // The value returned is the cache's remaining cache time.
        return configStore.getRemainingCacheTime();
    }

    public String getRawConfig() {
        // Returns the request hash that the parser stores from a response's resultHashCode field.
        return configStore.getRequestHash();
    }

    /**
     * 获取所有的在线参数业务数据
     */
    public HashMap<String, String> getAllParams() {
        HashMap<String, String> allParams = configStore.getOnlineParamsMap();
        
        if (AppLogger.isDebug()) {
            ConfigUtils.logError("Get merged all online config params = " + allParams.toString().replace("\n", ""));
        }
        return allParams;
    }

    /**
     * 添加监听器
     * @param listener 监听器
     */
    public void addConfigSuccessListener(ConfigSuccessListener listener) {
        reporter.addConfigSuccessListener(listener);
    }

    /**
     * 移除监听器
     * @param listener 监听器
     */
    public void removeConfigSuccessListener(ConfigSuccessListener listener) {
        reporter.removeConfigSuccessListener(listener);
    }

    /**
     * 初始化完成,发送之前暂存的加载状态
     */
    public void notifyInitialized() {
        // Until this is called, load-state codes are held by the reporter instead of being sent to
        // the game layer.
        reporter.onInitialized();
    }

    /**
     * 是否收到了参数
     */
    public boolean hasConfig() {
        return configStore.isOnlineParamsReceived();
    }
}
