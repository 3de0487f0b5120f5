/*
 * Static helpers that ignore their arguments and return fixed results: an empty immutable map, the
 * int Integer.MIN_VALUE + 1, and true.
 */
package com.google.android.exoplayer2.upstream;

import com.google.common.collect.ImmutableMap;

public final class UAsnk_2 {
    public static ImmutableMap EkaJ(CmcdConfiguration.RequestConfig requestConfig) {
        return ImmutableMap.of();
    }

    public static int mHZQA(CmcdConfiguration.RequestConfig requestConfig, int i) {
        return -2147483647;
    }

    public static boolean ZZ(CmcdConfiguration.RequestConfig requestConfig, String str) {
        return true;
    }
}
