/*
 * Carries online-parameter load outcomes to three audiences: the game layer through
 * UserGameHelperRoute, registered ConfigSuccessListeners, and statistics events. Load-state codes
 * that arrive before onInitialized are held in pendingCode and sent once it is called; later codes
 * go straight through. Start, success and failure statistics are sent only when the
 * isReportOnlineConfigSyncResult flag is on, while the OSS event depends on EventManager's
 * remotecfg switch.
 */
package app.onlineconfig;

import com.common.route.UserGameHelperRoute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.listener.ConfigSuccessListener;

import app.crypto.XorCodec;
import app.stats.EventManager;
import app.stats.StatisticHelper;

import app.core.FeatureFlags;

public class OnlineConfigReporter {
    /**
     * Created lazily on the first add, so it stays null until then; duplicates are kept.
     */
    private List<ConfigSuccessListener> listeners;
    private boolean initialized = false;
    /**
     * -1 marks that no code is waiting; only the latest code received before initialization is
     * held.
     */
    private int pendingCode = -1;
    /**
     * Empty until setRelationId is called; it is sent as relation_id with each OSS event.
     */
    private String relationId = "";

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    /** 
     * 标记初始化完成。
     * 若在初始化前已收到加载状态,则补发给游戏层。
     */
    public void onInitialized() {
        // pendingCode is not cleared here, so a second call would send the same code again.
        initialized = true;
        if (pendingCode != -1) {
            ConfigUtils.logGameCallback("" + pendingCode);
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(pendingCode);
        }
    }

    /** 是否开启参数同步上报 */
    public boolean isReportEnabled() {
        // Defaults to false when the flag is not set.
        return FeatureFlags.getBoolean("isReportOnlineConfigSyncResult", false);
    }

    /** 
     * 上报在线参数下载（OSS）结果事件。
     * 若事件开关关闭则跳过。
     */
    public void reportOssEvent(boolean isSuccess, String url, String version, 
                               int dataSize, int costMillis) {
        if (!EventManager.getInstance().isEventEnabled("remotecfg")) {
            ConfigUtils.logError("OSS EVENT BLOCKED");
            return;
        }

        // costMillis is sent as _duration_ms and dataSize as count, beside the url and version.
        HashMap<String, Object> params = new HashMap<>();
        params.put("host", url);
        params.put("bizid", "remotecfg_oss");
        params.put("uuid", version);
        params.put("count", dataSize);
        params.put("relation_id", relationId);
        params.put("request_status", isSuccess ? "success" : "fail");
        params.put("_duration_ms", costMillis);

        EventManager.getInstance().trackEvent(params);
    }

    /** 添加监听器，线程安全，忽略 null */
    public synchronized void addConfigSuccessListener(ConfigSuccessListener listener) {
        // A null listener is ignored, and adding the same listener twice makes it be called twice
        // per notification.
        if (listener == null) return;
        if (listeners == null) {
            listeners = new ArrayList<>(2);
        }
        listeners.add(listener);
    }

    /** 上报开始事件 */
    public void reportStart() {
        if (!isReportEnabled()) return;

        HashMap<String, Object> params = new HashMap<>();
        params.put("name", "start");

        StatisticHelper.reportEvent(
                XorCodec.xorDecode(new byte[]{}, new byte[]{}), 
                params, 1);
    }

    /**
     * 处理加载状态，并通知监听者。
     */
    public void onLoadState(int code) {
        // Code 0 still reaches the game layer but does not trigger listener callbacks.
        boolean isCodeIgnoredForListener = code == 0;

        if (initialized) {
            ConfigUtils.logGameCallback("游戏已初始化，直接上报事件，code = " + code);
            UserGameHelperRoute.getInstance().onlineParamLoadStateCallBack(code);
        } else {
            ConfigUtils.logGameCallback("游戏还未初始化，添加事件，code = " + code);
            pendingCode = code;
        }

        if (listeners != null && !listeners.isEmpty() && !isCodeIgnoredForListener) {
            // Iterating over a copy lets a listener remove itself inside onConfigSuccess without a
            // ConcurrentModificationException.
            List<ConfigSuccessListener> listenersCopy = new ArrayList<>(listeners);
            
            for (ConfigSuccessListener listener : listenersCopy) {
                listener.onConfigSuccess();
            }
        }
    }

    /** 上报成功事件 */
    public void reportSuccess(int count) {
        if (!isReportEnabled()) {
            return;
        }

        ConfigUtils.logGameCallback("在线参数拉取成功，上报打点OnlineConfig2");

        HashMap<String, Object> params = new HashMap<>();
        params.put("result", "success");
        params.put("count", count);

        StatisticHelper.reportEvent(
                XorCodec.xorDecode(new byte[]{}, new byte[]{}),
                params,
                1);
    }

    /** 移除监听器，线程安全 */
    public synchronized void removeConfigSuccessListener(ConfigSuccessListener listener) {
        if (listener != null && listeners != null) {
            // Removes only the first occurrence of a listener that was added more than once.
            listeners.remove(listener);
        }
    }

    /** 上报失败事件 */
    public void reportFailure() {
        if (!isReportEnabled()) return;

        ConfigUtils.logGameCallback("在线参数拉取失败，上报打点OnlineConfig2");

        HashMap<String, Object> params = new HashMap<>();
        params.put("result", "failed");

        StatisticHelper.reportEvent(
                XorCodec.xorDecode(new byte[]{}, new byte[]{}), 
                params, 1);
    }
}
