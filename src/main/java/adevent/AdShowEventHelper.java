package adevent;

import java.util.HashMap;

/**
 * The statistics' view of ad-show events. The ad layer is not part of this SDK (an ads provider
 * registered by the app shows the ads), so no event is held back here and every id stays as it is.
 */
public class AdShowEventHelper {

    public static boolean isFiltered(String eventId, HashMap<String, Object> params) {
        return false;
    }

    public static String getEventId(String eventId, HashMap<String, Object> params) {
        return eventId;
    }
}
