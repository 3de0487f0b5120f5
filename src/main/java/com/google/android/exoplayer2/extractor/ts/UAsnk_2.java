/*
 * Singleton extractors factory with a private constructor, so EkaJ is its only instance. Without
 * arguments it returns PsExtractor.EkaJ(). The Uri and map overload hands this factory, the uri
 * and the map to jsDU_2.EkaJ in the extractor package.
 */
package com.google.android.exoplayer2.extractor.ts;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import java.util.Map;

public final class UAsnk_2 implements ExtractorsFactory {
    public static final UAsnk_2 EkaJ = new UAsnk_2();

    @Override // com.google.android.exoplayer2.extractor.ExtractorsFactory
    public Extractor[] createExtractors(Uri uri, Map map) {
        return com.google.android.exoplayer2.extractor.jsDU_2.EkaJ(this, uri, map);
    }

    private UAsnk_2() {
    }

    @Override // com.google.android.exoplayer2.extractor.ExtractorsFactory
    public final Extractor[] createExtractors() {
        return PsExtractor.EkaJ();
    }
}
