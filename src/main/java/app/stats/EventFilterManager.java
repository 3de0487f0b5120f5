/*
 * Keeps the set of event ids that the online config blocks, and keeps a copy of the id and params
 * of the last event it let through. setEventFilter replaces the whole set on each call, and
 * isAllowed checks the set and records the event. All methods lock the same instance, so a check
 * never sees the set half changed.
 */
package app.stats;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import app.channel.AppLogger;

/**
 * Holds back the events that the online config names (param nds_event_filter: a JSON array of
 * event ids, or a string holding one) and remembers the last event that went through.
 */
public class EventFilterManager {

    private static final EventFilterManager instance = new EventFilterManager();

    private final Set<String> filtered = new HashSet<>();
    private String lastEventId;
    private HashMap<String, Object> lastEventParams;

    public static EventFilterManager getInstance() {
        return instance;
    }

    /**
     * The set is cleared first, so a null, malformed or non-array filter blocks nothing. A
     * primitive is parsed as JSON text, so the string ["a","b"] blocks a and b. If parsing fails
     * partway, the ids added before the failure stay blocked.
     */
    public synchronized void setEventFilter(JsonElement filter) {
        filtered.clear();
        try {
            if (filter != null && filter.isJsonPrimitive()) {
                filter = JsonParser.parseString(filter.getAsString());
            }
            if (filter != null && filter.isJsonArray()) {
                for (JsonElement eventId : filter.getAsJsonArray()) {
                    filtered.add(eventId.getAsString());
                }
            }
        } catch (Exception e) {
            AppLogger.warn("COM-EventFilterManager", "bad event filter: " + e.getMessage());
        }
    }

    synchronized boolean isFiltered(String eventId) {
        return filtered.contains(eventId);
    }

    /**
     * flags is not read. A blocked event leaves the recorded last event unchanged. params is
     * copied, so the caller's later changes do not reach the copy, and a null params throws.
     */
    public synchronized boolean isAllowed(String eventId, HashMap<String, Object> params, int[] flags) {
        if (filtered.contains(eventId)) {
            return false;
        }
        lastEventId = eventId;
        lastEventParams = new HashMap<>(params);
        return true;
    }

    public synchronized String getLastEventId() {
        return lastEventId;
    }

    /**
     * Returns the stored copy itself, so a caller's changes alter what later callers read.
     */
    public synchronized HashMap<String, Object> getLastEventParams() {
        return lastEventParams;
    }
}
