/*
 * Pair of flags returned for each online-parameter request: whether it succeeded and whether it
 * changed.
 */
package app.onlineconfig;

/**
 * 
 * <p>
 * Description:在线参数请求结果
 * </p>
 * 
 */
public class ConfigResult {
    public boolean success;
    public boolean changed;

    public ConfigResult(boolean success,boolean changed){
        this.success = success;
        this.changed = changed;
    }
}
