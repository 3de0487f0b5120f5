/*
 * Counts app launches in key-value storage: launches per version, launches per launcher-day value,
 * first play time, distinct days launched, version-change count and the previous launch time. A
 * single lazily built instance caches these values. Its constructor loads the play count and the
 * last launch time, and recordLaunch increments and saves the counters. The static helpers read an
 * older preferences store for the C_GAME_APP type, and otherwise read ActivityTracker storage,
 * copying from the older store when an oldVersion.txt asset exists. checkVersion gates
 * recordVersionLaunch and updateDayCount, and updateDayCount only uses a first-play time after
 * getDaysSinceFirstPlay has set firstPlayMillis.
 */
package app.channel;

import android.content.Context;
import android.content.res.AssetManager;

import com.common.common.AppType;
import com.common.common.LauncherUtil;
import com.common.common.utils.SharedPreferencesUtil;
import lifecycle.ActivityTracker;
import app.crypto.XorCodec;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 应用启动信息：启动次数，调度统计，安装天数等
 */
public class LaunchStats {
    /** 中国时区 */
    private static final TimeZone TIME_ZONE = TimeZone.getTimeZone("Asia/Shanghai");
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built object.
     */
    private static volatile LaunchStats instance;
    /**
     * Launch count for the current version name, loaded by the constructor and refreshed from
     * storage by recordLaunch.
     */
    private int playCount = 0;
    private int launcherCount = 0;
    /**
     * Set only by recordLauncherDays when the current launcher-day key had no stored count, and
     * never reset afterwards.
     */
    private boolean firstLaunch = false;
    private long lastLaunchTime = 0;
    /**
     * These Integer fields are null until first loaded from SharedPreferencesUtil, so each one is
     * read from storage at most once per instance.
     */
    private Integer versionLaunchCount;
    private Integer maxVersionCode;
    /**
     * Cleared by checkVersion when no maximum version is stored and the version code is not 1, and
     * it stays false for this instance.
     */
    private boolean enabled = true;
    private Integer lastLaunchDay;
    private Integer launchDays;
    /** 首次运行时间记录 */
    private long firstPlayMillis;

    private LaunchStats() {
        String version = ActivityTracker.getVersionName(ActivityTracker.getContext());
        // The key is the decoded prefix plus the version name, which is the same form recordLaunch
        // uses.
        String key = XorCodec.xorDecode(new byte[]{}, new byte[]{}) + version;
        playCount = ActivityTracker.getInt(key, 0);
        // This also overwrites the stored time with the current time, so lastLaunchTime ends up
        // holding the previous launch.
        loadLastLaunchTime();
    }

    /**
     * 首次播放时间，获取.
     *
     * @param context 上下文
     */
    public static int getFirstPlayTime(Context context) {
        // Returned as 0 only when context is null.
        int firstPlayTime = 0;
        if (context != null) {
            if (AppType.C_GAME_APP.equals(ActivityTracker.getAppType())) {
                long playTimes = OldPrefsReader.getInstance(context).getInt("user_firstPlayTime", 0);
                if (playTimes != 0) {
                    return (int) playTimes;
                } else {
                    // This fallback is not saved, so each call returns the current seconds until
                    // the older store holds a value.
                    return (int) (System.currentTimeMillis() / 1000);
                }
            }
            long playTimes = ActivityTracker.getInt("user_firstPlayTime", 0);
            if (playTimes == 0) {
                // 第一次进来,类似与播放次数处理
                if (hasOldVersionFile("oldVersion.txt")) {
                    // 存在老版本文件
                    long oldPlayTime = OldPrefsReader.getInstance(context).getInt("user_firstPlayTime", 0);
                    // The older store may also hold 0, in which case the next check stamps the
                    // current time.
                    playTimes = oldPlayTime;
                    ActivityTracker.setInt("user_firstPlayTime", (int) oldPlayTime);
                }
            }
            if (playTimes == 0) {
                // Seconds, not milliseconds: 1,700,000,123,456 ms becomes 1,700,000,123, which
                // still fits an int (max 2,147,483,647).
                playTimes = System.currentTimeMillis() / 1000;
                ActivityTracker.setInt("user_firstPlayTime", (int) playTimes);
            }
            return (int) playTimes;
        }
        return firstPlayTime;
    }

    /**
     * Checks whether the asset exists by opening it; any exception counts as absent and is logged.
     */
    private static boolean hasOldVersionFile(String fileName) {
        AssetManager assetManager = ActivityTracker.getContext().getAssets();
        InputStream is = null;
        try {
            is = assetManager.open(fileName);
            is.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.log("COM-AppLuncherDay", fileName + "");
        }
        return false;
    }

    /**
     * 记录安桌桌面.
     *
     * @param context 上下文
     */
    private void recordLauncherDays(Context context) {
        // The count is kept per launcher-day value, so a new value starts a new count from zero.
        int launcherDays = LauncherUtil.getLauncherDays(context);
        String key = XorCodec.xorDecode(new byte[]{}, new byte[]{}) + launcherDays;
        launcherCount = ActivityTracker.getInt(key, 0);
        // A zero count means this launcher-day key was never recorded, which marks the first
        // launch.
        if (launcherCount == 0) {
            firstLaunch = true;
        }
        launcherCount++;
        ActivityTracker.setInt(key, launcherCount);
    }

    /**
     * 播放次数，获取.
     *
     * @param context 上下文
     */
    public static int getPlayTimes(Context context) {
        // For a non-null context the result is 1 when nothing is stored; it is 0 only when context
        // is null.
        int playTimes = 0;
        if (context != null) {
            if (AppType.C_GAME_APP.equals(ActivityTracker.getAppType())) {
                playTimes = OldPrefsReader.getInstance(context).getInt("user_playTimes", 0);
                // The C_GAME_APP path only reads and never writes the default of 1.
                playTimes = playTimes != 0 ? playTimes : 1;
            } else {

                playTimes = ActivityTracker.getInt("user_playTimes", 0);
                if (playTimes == 0) {
                    if (hasOldVersionFile("oldVersion.txt")) {
                        // 存在老版本文件
                        int oldPlayTimes = OldPrefsReader.getInstance(context).getInt("user_playTimes", 0);
                        playTimes = oldPlayTimes;
                        ActivityTracker.setInt("user_playTimes", oldPlayTimes);
                    }
                }
                if (playTimes == 0) {
                    playTimes = 1;
                    ActivityTracker.setInt("user_playTimes", playTimes);
                }
            }
        }
        return playTimes;
    }

    public static LaunchStats getInstance() {
        if (instance == null) {
            synchronized (LaunchStats.class) {
                if (instance == null) {
                    instance = new LaunchStats();
                }
            }
        }
        return instance;
    }

    /**
     * 获取应用启动次数
     */
    public int getPlayCount() {
        return playCount;
    }

    /**
     * 记录绝对版本运行
     */
    public int recordVersionLaunch(int versionCode) {
        // A disabled or unset version record makes the method return 0 without touching storage.
        if (!checkVersion(versionCode)) {
            return 0;
        }
        // On first use, a missing stored count starts at 1 and is saved.
        if (versionLaunchCount == null) {
            int lastLaunchRecordVersion = SharedPreferencesUtil.getInstance().getInt(XorCodec.xorDecode(new byte[]{}, new byte[]{}), -1);
            if (lastLaunchRecordVersion == -1) {
                lastLaunchRecordVersion = 1;
                SharedPreferencesUtil.getInstance().setInt(XorCodec.xorDecode(new byte[]{}, new byte[]{}), lastLaunchRecordVersion);
            }
            versionLaunchCount = lastLaunchRecordVersion;
        }
        // checkVersion returning true means maxVersionCode is set. Example: stored max 3 and count
        // 2 with versionCode 4 give max 4 and count 3; calling again with 4 leaves the count at 3.
        if (versionCode > maxVersionCode) {
            // 当前版本大于记录的最大版本，记录一次
            maxVersionCode = versionCode;
            SharedPreferencesUtil.getInstance().setInt(XorCodec.xorDecode(new byte[]{}, new byte[]{}), versionCode);
            versionLaunchCount++;
            SharedPreferencesUtil.getInstance().setInt(XorCodec.xorDecode(new byte[]{}, new byte[]{}), versionLaunchCount);
        }
        return versionLaunchCount;
    }

    /**
     * 非安装播放，是否允许
     */
    public boolean isAllowed() {
        // Both checks run before their results are combined, so checkSecondary is called even when
        // checkPrimary fails.
        boolean primary = LaunchConditions.getInstance().checkPrimary(ActivityTracker.getContext());
        boolean secondary = LaunchConditions.getInstance().checkSecondary(ActivityTracker.getContext());
        return primary && secondary;
    }

    /**
     * 非安装播放，次数
     */
    public int getNonInstallPlayCount() {
        // For an install version this returns 0 whatever the stored count.
        return LauncherUtil.isInstallVersion(ActivityTracker.getContext()) ? 0 : playCount;
    }

    /**
     * 记录启动一次并同步播放次数
     */
    public void recordLaunch(Context context) {
        String version = ActivityTracker.getVersionName(context);
        String key = XorCodec.xorDecode(new byte[]{}, new byte[]{}) + version;
        // Reads the stored value instead of the cached playCount before incrementing.
        playCount = ActivityTracker.getInt(key, 0);
        playCount++;
        ActivityTracker.setInt(key, playCount);
        // Updates launcherCount and firstLaunch; launcherCount is then used in the debug log.
        recordLauncherDays(context);
        if (AppLogger.debugEnabled) {
            ActivityTracker.log("COM-AppLuncherDay", version + "" + playCount + "" + launcherCount + "");
        }
    }

    /**
     * 获取上次启动时间
     */
    public long getLastLaunchTime() {
        return lastLaunchTime;
    }

    /**
     * 获取自首次运行以来的天数
     */
    public int getDaysSinceFirstPlay(Context context) {
        // A null argument falls back to the tracked context, and 0 is returned if that is also
        // null.
        if (context == null) {
            context = ActivityTracker.getContext();
        }
        if (context == null) {
            return 0;
        }
        if (AppType.C_GAME_APP.equals(ActivityTracker.getAppType())) {
            // Multiplying by 1000L keeps this in long arithmetic; 1,700,000,000 × 1000 would
            // overflow an int.
            firstPlayMillis = OldPrefsReader.getInstance(context).getInt("user_firstPlayTime", 0) * 1000L;
        } else {
            // 秒
            firstPlayMillis = ActivityTracker.getInt("user_firstPlayTime", 0);
            if (firstPlayMillis == 0) {
                // 第一次进来,类似与播放次数处理
                if (hasOldVersionFile("oldVersion.txt")) {
                    long oldTimeMillis = OldPrefsReader.getInstance(context).getInt("user_firstPlayTime", 0);
                    // 存在老版本文件
                    firstPlayMillis = oldTimeMillis;
                    ActivityTracker.setInt("user_firstPlayTime", (int) oldTimeMillis);
                }
            }
            if (firstPlayMillis == 0) {
                firstPlayMillis = System.currentTimeMillis() / 1000;
                ActivityTracker.setInt("user_firstPlayTime", (int) firstPlayMillis);
            }
            // Storage keeps seconds, so the value is converted to milliseconds only after it has
            // been saved.
            firstPlayMillis *= 1000;
        }
        // Only the C_GAME_APP path can reach here with 0, when the older store holds no time; that
        // counts as day 1.
        if (firstPlayMillis == 0) {
            if (AppLogger.debugEnabled) {
                long time = System.currentTimeMillis();
                String timeCur = ScreenUtil.formatTime(time, DateFormats.defaultFormat(), TIME_ZONE);
                String msg = String.format(Locale.ENGLISH, "首次运行，记录时间:%s", timeCur);
                ActivityTracker.log("COM-AppLuncherDay", msg);
            }
            return 1;
        } else if (firstPlayMillis > 0) {
            long current = System.currentTimeMillis();
            if (AppLogger.debugEnabled) {
                SimpleDateFormat dateformat = DateFormats.defaultFormat();
                String timeFirst = ScreenUtil.formatTime(firstPlayMillis, dateformat, TIME_ZONE);
                String timeCur = ScreenUtil.formatTime(current, dateformat, TIME_ZONE);
                String msg = String.format(Locale.ENGLISH, "获取启动日期，首次运行时间:%s, 当前时间:%s", timeFirst, timeCur);
                ActivityTracker.log("COM-AppLuncherDay", msg);
            }
            // Adds 1 to the day difference reported by ScreenUtil.daysBetween, so days are
            // numbered from 1.
            return ScreenUtil.daysBetween(firstPlayMillis, current) + 1;
        }
        // Reached only for a negative stored time.
        return 0;
    }

    public boolean isFirstLaunch() {
        return this.firstLaunch;
    }

    /**
     * 检查版本返回是否启用SharedPreference
     * 同时记录SharedPreference中最大值
     *
     * @return true启用(需要检查sharedPreferences的最大值)
     * false 没启用，不需要sharedPreferences，检查其他最大值
     */
    public boolean checkVersion(int versionCode) {
        // Once disabled, the method answers false without reading storage again.
        if (!enabled) {
            return false;
        }
        if (maxVersionCode == null) {
            int lastLaunchRecordVersion = SharedPreferencesUtil.getInstance().getInt(XorCodec.xorDecode(new byte[]{}, new byte[]{}), -1);
            if (lastLaunchRecordVersion == -1) {
                // Only version code 1 can start a new record; any other code with nothing stored
                // disables tracking.
                if (versionCode == 1) {
                    SharedPreferencesUtil.getInstance().setInt(XorCodec.xorDecode(new byte[]{}, new byte[]{}), versionCode);
                    maxVersionCode = versionCode;
                } else {
                    enabled = false;
                    return false;
                }
            } else {
                maxVersionCode = lastLaunchRecordVersion;
            }
        }
        return true;
    }

    /**
     * 记录运行天数
     */
    public int updateDayCount(int versionCode) {
        if (!checkVersion(versionCode)) {
            return 0;
        }
        // Day 1 is used while getDaysSinceFirstPlay has not yet set firstPlayMillis on this
        // instance.
        int dayCount = 1;
        // 未获取到首次运行时间时按第一天计
        if (firstPlayMillis != 0) {
            // Whole elapsed days plus one: 216,000,000 ms (2.5 days) gives 216,000,000/86400/1000
            // = 2, so dayCount is 3.
            dayCount = ((int) ((System.currentTimeMillis() - firstPlayMillis) / 86400 / 1000)) + 1;
            // A clock set earlier than the first play time gives a zero or negative value, which
            // is raised to 1.
            if (dayCount <= 0) {
                dayCount = 1;
            }
        }
        if (lastLaunchDay == null) {
            int lastLaunchRecordDay = SharedPreferencesUtil.getInstance().getInt(XorCodec.xorDecode(new byte[]{}, new byte[]{}), -1);
            // The first stored day is today's dayCount, so the first call does not count as a new
            // day.
            if (lastLaunchRecordDay == -1) {
                lastLaunchRecordDay = dayCount;
                SharedPreferencesUtil.getInstance().setInt(XorCodec.xorDecode(new byte[]{}, new byte[]{}), lastLaunchRecordDay);
            }
            lastLaunchDay = lastLaunchRecordDay;
        }
        if (launchDays == null) {
            int lastLaunchRecordDays = SharedPreferencesUtil.getInstance().getInt(XorCodec.xorDecode(new byte[]{}, new byte[]{}), -1);
            if (lastLaunchRecordDays == -1) {
                lastLaunchRecordDays = 1;
                SharedPreferencesUtil.getInstance().setInt(XorCodec.xorDecode(new byte[]{},
                        new byte[]{}), lastLaunchRecordDays);
            }
            launchDays = lastLaunchRecordDays;
        }
        // Each call that sees a later day adds exactly one. Example: lastLaunchDay 3 and dayCount
        // 5 set lastLaunchDay to 5 and raise launchDays by 1, not 2.
        if (dayCount > lastLaunchDay) {
            lastLaunchDay = dayCount;
            SharedPreferencesUtil.getInstance().setInt(XorCodec.xorDecode(new byte[]{}, new byte[]{}), dayCount);
            launchDays++;
            SharedPreferencesUtil.getInstance().setInt(XorCodec.xorDecode(new byte[]{}, new byte[]{}), launchDays);
        }
        return launchDays;
    }

    /**
     * 加载上次应用启动时间到内存
     */
    public void loadLastLaunchTime() {
        String key = XorCodec.xorDecode(new byte[]{}, new byte[]{});
        this.lastLaunchTime = SharedPreferencesUtil.getInstance().getLong(key, 0);
        long curTime = System.currentTimeMillis();
        // The stored time only moves forward; if the clock is behind it, the stored value is kept.
        if (curTime > lastLaunchTime) {
            SharedPreferencesUtil.getInstance().setLong(key, curTime);
        }
        AppLogger.log("COM-AppLuncherDay", "appLastLaunchTime.>" + lastLaunchTime + "<..curTime..>" + curTime);
    }
}
