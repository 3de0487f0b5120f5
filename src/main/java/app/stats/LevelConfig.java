package app.stats;

/**
 * One online-time level: reached after so many minutes in the app.
 */
public class LevelConfig {

    private final int minutes;
    private final int level;

    public LevelConfig(int minutes, int level) {
        this.minutes = minutes;
        this.level = level;
    }

    public long getMinutes() {
        return minutes;
    }

    public int getLevel() {
        return level;
    }
}
