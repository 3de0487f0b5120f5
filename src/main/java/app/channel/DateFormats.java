/*
 * Each call returns a new English-locale 24-hour format, so no two callers share one
 * SimpleDateFormat.
 */
package app.channel;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date formats of the logs.
 */
public class DateFormats {

    public static SimpleDateFormat defaultFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }
}
