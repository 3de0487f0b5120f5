/*
 * Singleton factory that supplies extractor arrays: the no-argument method returns what e_2.EkaJ()
 * builds, and the Uri-and-map variant hands itself, the Uri and the map to ZZ_2.EkaJ.
 */
package com.applovin.exoplayer2.e.i;

import android.net.Uri;

import java.util.Map;

public final class UAsnk_2 implements com.applovin.exoplayer2.e.l_2 {
    public static final UAsnk_2 EkaJ = new UAsnk_2();

    private UAsnk_2() {
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] createExtractors() {
        return e_2.EkaJ();
    }

    @Override
    public com.applovin.exoplayer2.e.h_2[] a(Uri uri, Map map) {
        return com.applovin.exoplayer2.e.ZZ_2.EkaJ(this, uri, map);
    }
}
