package app.channel;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

/**
 * Screen measures.
 */
public class ScreenUtil {

    private static final Random RANDOM = new Random();

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The key of this app on a platform, as the test-mode marker files name it. */
    public static String getPackageKey(String platform, Context context) {
        return context.getPackageName() + "_" + platform;
    }

    /** A random number from min to max, both included. */
    public static int randomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    public static String formatTime(long millis, SimpleDateFormat format, TimeZone timeZone) {
        format.setTimeZone(timeZone);
        return format.format(new Date(millis));
    }

    /** Whole days from the first time to the second. */
    public static int daysBetween(long fromMillis, long toMillis) {
        return (int) ((toMillis - fromMillis) / 86400000L);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
