/*
 * Turns online-time ticks from OnlineTimeTracker into two kinds of statistics. Every tick sends an
 * app_run event, and a one-off app_run_level report goes out when accumulated time crosses a
 * threshold from LevelConfigHolder. The number of levels already reported is persisted under
 * liveTimeUpedCount so it survives restarts. init must run to load that count and register the
 * listener.
 */
package app.stats;

import android.content.Context;

import com.common.common.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;

import online.OnlineTimeTracker;
import app.channel.AppLogger;

public class OnlineTimeHelper {
    private static final String LOG_TAG = "COM-OnLineTimeHelper";

    private ArrayList<LevelConfig> configs;
    private int reportedCount = 0;

    public void init(Context context) {
        String count = SharedPreferencesUtil.getInstance().getString("liveTimeUpedCount", "0");
        // Integer.parseInt throws if the stored text is not a number; the default "0" covers a
        // first run.
        reportedCount = Integer.parseInt(count);
        AppLogger.debug(LOG_TAG, "appRunLevel 已上传的数据条数:" + count);
        OnlineTimeTracker.getInstance().setListener(this::onLiveTime);
    }

    /**
     * As the comparison below treats them, liveTimeLong is the total online seconds and
     * nextSecondTime the length of the interval just ended.
     */
    private void onLiveTime(Long liveTimeLong, int nextSecondTime) {
        reportAppRun(nextSecondTime);
        reportMatchingLevel(liveTimeLong, nextSecondTime);
    }

    private void reportMatchingLevel(long liveTimeLong, int nextSecondTime) {
        if (configs == null) {
            configs = LevelConfigHolder.getInstance().getLevels();
        }

        // Once the count reaches the table size, the shared table is emptied, so every later tick
        // returns here at once.
        if (configs.size() <= reportedCount) {
            configs.clear();
            AppLogger.debug(LOG_TAG, "数据已上报完成");
            return;
        }

        for (LevelConfig levelConfig : configs) {
            // 配置时长以分钟为单位，换算成秒后比较
            long liveTime = levelConfig.getMinutes() * 60;
            // A threshold matches when it falls inside the interval just ended, (total minus
            // interval, total]. Example: a total of 600 and an interval of 60 give (540, 600]; the
            // 10-minute entry is 600 seconds, so it matches and level 3 is reported. Because of
            // the break, at most one level is reported per tick.
            if (liveTime > liveTimeLong - nextSecondTime && liveTime <= liveTimeLong) {
                AppLogger.debug(LOG_TAG, "捕获配置数据与当前在线时长一致开始统计");
                StatisticHelper.onAppRunLevel(levelConfig.getLevel());
                // This counts reports rather than marking entries, so the loop always scans the
                // whole table from the start.
                reportedCount++;
                SharedPreferencesUtil.getInstance().setString("liveTimeUpedCount", String.valueOf(reportedCount));

                AppLogger.debug(LOG_TAG, "总上报的数量：" + reportedCount + " 剩余报的数量：" + (configs.size() - reportedCount));
                break;
            }
        }
    }

    private void reportAppRun(int nextSecondTime) {
        HashMap<String, Object> param = new HashMap<>(4);
        // No flags are passed, so matchesFlags lets the event through to every platform.
        param.put("_duration", nextSecondTime);
        StatisticHelper.reportEvent("app_run", param);
    }
}
