/*
 * Singleton extractors factory with a private constructor, so EkaJ is its only instance. The
 * no-argument method returns jsDU_2.mHZQA(); the Uri and map overload passes this factory, the uri
 * and the map to jsDU_2.EkaJ.
 */
package com.google.android.exoplayer2.extractor;

import android.net.Uri;

import java.util.Map;

public final class UAsnk_2 implements ExtractorsFactory {
    public static final UAsnk_2 EkaJ = new UAsnk_2();

    private UAsnk_2() {
    }

    @Override // com.google.android.exoplayer2.extractor.ExtractorsFactory
    public final Extractor[] createExtractors() {
        return jsDU_2.mHZQA();
    }

    @Override // com.google.android.exoplayer2.extractor.ExtractorsFactory
    public Extractor[] createExtractors(Uri uri, Map map) {
        return jsDU_2.EkaJ(this, uri, map);
    }
}
