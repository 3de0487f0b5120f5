package app.stats;

import java.util.HashMap;

/**
 * The SDK's own request events (such as the online config's OSS downloads); the online event
 * filter switches them off by name.
 */
public class EventManager {

    private static final EventManager instance = new EventManager();

    public static EventManager getInstance() {
        return instance;
    }

    public boolean isEventEnabled(String name) {
        return !EventFilterManager.getInstance().isFiltered(name);
    }

    /** Sent as a performance event named by its "bizid". */
    public void trackEvent(HashMap<String, Object> params) {
        ApmHelper.track(String.valueOf(params.get("bizid")), params);
    }
}
