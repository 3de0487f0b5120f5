/*
 * Singleton TextOutput whose only instance is VQoX. A CueGroup is passed to DownloadHelper.jsDU.
 * The list overload forwards this output and the list to ZZ_2.EkaJ.
 */
package com.google.android.exoplayer2.offline;

import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.text.ZZ_2;

import java.util.List;

public final class UAsnk_2 implements TextOutput {
    public static final UAsnk_2 VQoX = new UAsnk_2();

    private UAsnk_2() {
    }

    @Override // com.google.android.exoplayer2.text.TextOutput
    public final void onCues(CueGroup cueGroup) {
        DownloadHelper.jsDU(cueGroup);
    }

    @Override // com.google.android.exoplayer2.text.TextOutput
    public void onCues(List list) {
        ZZ_2.EkaJ(this, list);
    }
}
