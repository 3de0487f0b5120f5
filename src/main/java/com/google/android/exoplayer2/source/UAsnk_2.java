/*
 * ExtractorsFactory bound to one Format, which is kept in the public final field EkaJ for the
 * instance's life. The no-argument method builds its extractors from that format through
 * DefaultMediaSourceFactory.EkaJ. The Uri and map overload passes this factory, the uri and the
 * map to jsDU_2.EkaJ.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.jsDU_2;

import java.util.Map;

public final class UAsnk_2 implements ExtractorsFactory {
    public final Format EkaJ;

    public UAsnk_2(Format format) {
        this.EkaJ = format;
    }

    @Override // com.google.android.exoplayer2.extractor.ExtractorsFactory
    public final Extractor[] createExtractors() {
        return DefaultMediaSourceFactory.EkaJ(this.EkaJ);
    }

    @Override // com.google.android.exoplayer2.extractor.ExtractorsFactory
    public Extractor[] createExtractors(Uri uri, Map map) {
        return jsDU_2.EkaJ(this, uri, map);
    }
}
