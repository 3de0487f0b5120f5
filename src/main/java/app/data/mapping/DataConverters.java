package app.data.mapping;

import androidx.annotation.Nullable;

import io.bidmachine.utils.data.DataConverter;

/**
 * Centralized helpers for data conversion with safe defaults.
 */
public final class DataConverters {

    /**
     * The nullable converters pass null as the fallback, so a value that cannot be converted comes
     * back as null.
     */
    @Nullable
    public static Integer toIntegerOrNull(DataConverter converter, @Nullable Object value) {
        // Delegate nullable integer conversion.
        return converter.toIntegerOrNull(value, null);
    }

    /**
     * Uses the one-argument toIntegerOrNull and substitutes defaultValue only on null. The null
     * check keeps the unboxing from throwing. For example, an unconvertible value with default 5
     * gives 5.
     */
    public static int toIntegerOrDefault(DataConverter converter, @Nullable Object value, int defaultValue) {
        // Convert safely to nullable integer.
        Integer converted = converter.toIntegerOrNull(value);
        // Return converted value when available.
        return converted != null ? converted : defaultValue;
    }

    @Nullable
    public static Double toDoubleOrNull(DataConverter converter, @Nullable Object value) {
        // Delegate nullable double conversion.
        return converter.toDoubleOrNull(value, null);
    }

    /**
     * Same pattern as the integer variant: defaultValue only replaces a null conversion result.
     */
    public static double toDoubleOrDefault(DataConverter converter, @Nullable Object value, double defaultValue) {
        // Convert safely to nullable double.
        Double converted = converter.toDoubleOrNull(value);
        // Return converted value when available.
        return converted != null ? converted : defaultValue;
    }

    @Nullable
    public static Float toFloatOrNull(DataConverter converter, @Nullable Object value) {
        // Delegate nullable float conversion.
        return converter.toFloatOrNull(value, null);
    }

    /**
     * Same pattern: a null result from toFloatOrNull is replaced by defaultValue.
     */
    public static float toFloatOrDefault(DataConverter converter, @Nullable Object value, float defaultValue) {
        // Convert safely to nullable float.
        Float converted = converter.toFloatOrNull(value);
        // Return converted value when available.
        return converted != null ? converted : defaultValue;
    }

    @Nullable
    public static String toStringOrNull(DataConverter converter, @Nullable Object value) {
        // Delegate nullable string conversion.
        return converter.toStringOrNull(value, null);
    }

    @Nullable
    public static Boolean toBooleanOrNull(DataConverter converter, @Nullable Object value) {
        // Delegate nullable boolean conversion.
        return converter.toBooleanOrNull(value, null);
    }

    /**
     * A null conversion result becomes defaultValue; any non-null Boolean is unboxed as is.
     */
    public static boolean toBooleanOrDefault(DataConverter converter, @Nullable Object value, boolean defaultValue) {
        // Convert safely to nullable boolean.
        Boolean converted = converter.toBooleanOrNull(value);
        // Return converted value when available.
        return converted != null ? converted : defaultValue;
    }

    /**
     * This is the only converter here that declares a checked exception.
     */
    @Nullable
    public static Object toObjectOrNull(DataConverter converter, @Nullable Object value)
            throws Exception {
        // Delegate object conversion.
        return converter.toOrNull(value, null);
    }
}
