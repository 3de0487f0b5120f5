package app.data.mapping;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.bidmachine.Function;
import io.bidmachine.utils.data.DataRetriever;

/**
 * Centralized adapter for DataRetriever reads.
 */
public final class DataRetrievers<K> {

    /**
     * Each reader passes its own fallback to the retriever, so the default a caller gets depends
     * on which helper it picks.
     */
    @Nullable
    public static String getStringOrNull(DataRetriever retriever, @NonNull Object key) {
        // Delegate to library retrieval path.
        return retriever.getStringOrNull(key, null);
    }

    /**
     * Yields 0 whenever the retriever falls back to its default.
     */
    public static int getInteger(DataRetriever retriever, @NonNull Object key) {
        // Delegate integer retrieval path.
        return retriever.getInteger(key, 0);
    }

    @Nullable
    public static Integer getIntegerOrNull(DataRetriever retriever, @NonNull Object key) {
        // Delegate nullable integer retrieval path.
        return retriever.getIntegerOrNull(key, null);
    }

    public static boolean getBoolean(DataRetriever retriever, @NonNull Object key) {
        // Delegate boolean retrieval path.
        return retriever.getBoolean(key, false);
    }

    @Nullable
    public static Boolean getBooleanOrNull(DataRetriever retriever, @NonNull Object key) {
        // Delegate nullable boolean retrieval path.
        return retriever.getBooleanOrNull(key, null);
    }

    public static float getFloat(DataRetriever retriever, @NonNull Object key) {
        // Delegate float retrieval path.
        return retriever.getFloat(key, 0F);
    }

    @Nullable
    public static Float getFloatOrNull(DataRetriever retriever, @NonNull Object key) {
        // Delegate nullable float retrieval path.
        return retriever.getFloatOrNull(key, null);
    }

    public static double getDouble(DataRetriever retriever, @NonNull Object key) {
        // Delegate double retrieval path.
        return retriever.getDouble(key, 0D);
    }

    @Nullable
    public static Double getDoubleOrNull(DataRetriever retriever, @NonNull Object key) {
        // Delegate nullable double retrieval path.
        return retriever.getDoubleOrNull(key, null);
    }

    /**
     * This is the only reader here that declares a checked exception, so callers must catch or
     * rethrow it.
     */
    @Nullable
    public static Object getRawOrNull(DataRetriever retriever, @NonNull Object key)
            throws Exception {
        // Delegate raw retrieval path.
        return retriever.getOrNull(key, null);
    }

    @Nullable
    public static Object getObjectOrNull(DataRetriever retriever, @NonNull Object key) {
        // Delegate object retrieval path.
        return retriever.getObjectOrNull(key, null);
    }

    /**
     * Mapping is left to the retriever's getOrNullSafely, with null as the fallback.
     */
    @Nullable
    public static Object getMapped(DataRetriever retriever, @NonNull Object key,
                                   @NonNull Function mapper) {
        // Delegate mapped retrieval path.
        return retriever.getOrNullSafely(key, null, mapper);
    }

    /**
     * A null read returns null, not defaultValue. defaultValue is used both as the read fallback
     * and as the result when the read or the mapper throws. For example, a mapper that throws on
     * "abc" makes this return defaultValue.
     */
    @Nullable
    public static Object getMappedOrDefault(DataRetriever retriever, @NonNull Object key,
                                            @Nullable Object defaultValue, @NonNull Function mapper) {
        try {
            // Attempt to read object first.
            Object value = retriever.getObjectOrNull(key, defaultValue);
            if (value == null) {
                // Return null for null source value.
                return null;
            }
            // Apply mapper on non-null value.
            return mapper.apply(value);
        } catch (Exception ignore) {
            // Fallback to provided default value.
            return defaultValue;
        }
    }
}
