/*
 * Eager singleton that lazily builds and caches a fixed table of thirty LevelConfig entries. The
 * first constructor argument rises from 1 to 30000 and the second counts levels 1 to 30.
 * OnlineTimeHelper reads them back through getMinutes and getLevel and treats the first as minutes
 * of online time.
 */
package app.stats;

import java.util.ArrayList;

public class LevelConfigHolder {

    private ArrayList<LevelConfig> levels;

    private static final LevelConfigHolder instance = new LevelConfigHolder();

    public static LevelConfigHolder getInstance() {
        return instance;
    }

    /**
     * Returns the same mutable list on every call, so changes made by callers persist.
     * OnlineTimeHelper clears it once all levels are reported, and because levels is then no
     * longer null this returns the empty list instead of rebuilding it.
     */
    public ArrayList<LevelConfig> getLevels() {
        if (levels != null) {
            return levels;
        }
        // The initial capacity matches the thirty entries added below.
        levels = new ArrayList<>(30);
        levels.add(new LevelConfig(1, 1));
        levels.add(new LevelConfig(5, 2));
        levels.add(new LevelConfig(10, 3));
        levels.add(new LevelConfig(15, 4));
        levels.add(new LevelConfig(20, 5));
        levels.add(new LevelConfig(30, 6));
        levels.add(new LevelConfig(40, 7));
        levels.add(new LevelConfig(60, 8));

        // From here the gaps widen: level 9 sits at 120 minutes (7200 seconds) and level 30 at
        // 30000 minutes (1800000 seconds).
        levels.add(new LevelConfig(120, 9));
        levels.add(new LevelConfig(300, 10));
        levels.add(new LevelConfig(600, 11));
        levels.add(new LevelConfig(900, 12));
        levels.add(new LevelConfig(1200, 13));
        levels.add(new LevelConfig(1500, 14));
        levels.add(new LevelConfig(1800, 15));
        levels.add(new LevelConfig(2400, 16));
        levels.add(new LevelConfig(3000, 17));
        levels.add(new LevelConfig(3600, 18));
        levels.add(new LevelConfig(4200, 19));
        levels.add(new LevelConfig(5400, 20));
        levels.add(new LevelConfig(6600, 21));
        levels.add(new LevelConfig(7800, 22));
        levels.add(new LevelConfig(9000, 23));
        levels.add(new LevelConfig(12000, 24));
        levels.add(new LevelConfig(15000, 25));
        levels.add(new LevelConfig(18000, 26));
        levels.add(new LevelConfig(21000, 27));
        levels.add(new LevelConfig(24000, 28));
        levels.add(new LevelConfig(27000, 29));
        levels.add(new LevelConfig(30000, 30));
        return levels;
    }
}
