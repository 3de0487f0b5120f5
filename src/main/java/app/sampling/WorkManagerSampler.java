/*
 * Holds process-wide sampling state: init records the enabled switch and the callback and decides
 * once whether this run is sampled. log and report forward to the callback and do nothing until
 * init has supplied one.
 */
package app.sampling;

import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import java.util.HashMap;
import java.util.Random;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class WorkManagerSampler {

    private static CmwmCallback callback;

    /**
     * 是否开启，默认关闭
     */
    public static boolean enabled = false;

    public static boolean sampled = false;

    public static long sampleTime;

    public static void log(String message) {
        if (callback != null) {
            callback.onLog("cmwm-", message);
        }
    }

    public static void init(boolean enabled, String samplingRateS, CmwmCallback callback) {
        WorkManagerSampler.enabled = enabled;
        WorkManagerSampler.callback = callback;
        log("初始化CMWorkManager, samplingRate:" + samplingRateS);
        boolean isSampled = isSampled(samplingRateS);
        if (isSampled) {
            sampleTime = System.currentTimeMillis();
            log("命中采样率");
        }
        sampled = isSampled;
    }

    /**
     * Rounds the parsed value up, so "2.1" gives 3; empty or unparseable text gives the default.
     */
    private static int parseRate(String text, int defaultVal) {
        if (TextUtils.isEmpty(text)) {
            return defaultVal;
        }
        try {
            return (int) Math.ceil(Double.parseDouble(text));
        } catch (Exception e) {
        }
        return defaultVal;
    }

    /**
     * A rate of N above zero samples with a chance of 1 in N, so "10" hits about one run in ten
     * and "0.5" rounds to 1 and always hits; zero, negative or missing rates never sample.
     */
    private static boolean isSampled(String samplingRateS) {
        int samplingRate = parseRate(samplingRateS, 0);
        if (samplingRate > 0) {
            if (new Random().nextInt(samplingRate) == 0) {
                return true;
            }
        }
        return false;
    }

    public static void report(HashMap<String, Object> map) {
        if (callback != null) {
            callback.onReport(map);
        }
    }
}
