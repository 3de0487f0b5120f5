package app.stats;

import java.util.HashMap;
import java.util.Map;

/**
 * Performance events (foreground, background, requests), uploaded as events of their own.
 */
public class ApmHelper {

    public static void track(String name, Map<String, Object> params) {
        EventUploadHelper.onEvent(name, params == null ? new HashMap<>() : new HashMap<>(params));
    }
}
