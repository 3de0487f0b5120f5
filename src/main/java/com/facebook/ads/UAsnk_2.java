/*
 * Static helpers that forward to a native ad load-config builder. One builds the load config under
 * a timing benchmark; the other attaches a bid string and returns the builder.
 */
package com.facebook.ads;

import com.facebook.ads.internal.bench.Benchmark;

public final class UAsnk_2 {
    @Benchmark(warnAtMillis = 1, failAtMillis = 5)
    public static Ad.LoadAdConfig EkaJ(NativeAdBase.NativeAdLoadConfigBuilder builder) {
        return builder.build();
    }

    public static Ad.LoadConfigBuilder mHZQA(NativeAdBase.NativeAdLoadConfigBuilder builder, String bid) {
        return builder.withBid(bid);
    }

}
