/*
 * Receives the log lines and report maps that WorkManagerSampler forwards when a callback is set.
 */
package app.sampling;

import java.util.HashMap;

public interface CmwmCallback {

    void onLog(String tag,String msg);

    void onReport(HashMap<String, Object> map);
}
