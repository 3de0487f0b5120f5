package app.channel;

/**
 * Number and meta-data value conversions.
 */
public class PriceUtil {

    public static int parseIntOrDefault(String value, int defaultValue) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /** true for Boolean true or the text "true" (any case) or "1"; else the default when null. */
    public static boolean toBoolean(Object value, boolean defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        String text = String.valueOf(value).trim();
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }

    public static String getString(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    /** A meta-data value as a trimmed String, or null when there is none. */
    public static String trimMeta(Object value) {
        return value == null ? null : String.valueOf(value).trim();
    }

    /** The position that a view's tag holds. */
    public static int getPosition(Object tag) {
        return parseIntOrDefault(String.valueOf(tag), 0);
    }
}
