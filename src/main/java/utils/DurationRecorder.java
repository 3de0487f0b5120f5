package utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers when something started, by name, and tells how long ago that was.
 */
public class DurationRecorder {

    private static final DurationRecorder instance = new DurationRecorder();

    private final Map<String, Long> starts = new HashMap<>();

    public static DurationRecorder getInstance() {
        return instance;
    }

    public synchronized void record(String name, long startMillis) {
        starts.put(name, startMillis);
    }

    /** The milliseconds since the recorded start, which is used up; null when none was recorded. */
    public synchronized Long getDuration(String name) {
        Long start = starts.remove(name);
        return start == null ? null : System.currentTimeMillis() - start;
    }
}
