/*
 * Immutable holder for one preview string. The constructor throws if given null, so getPreview
 * never returns null.
 */
package com.ss.arison;

import kotlin.Metadata;
import kotlin.jvm.internal.Intrinsics;

@Metadata
public final class Preview {
    private final String preview;

    public Preview(String preview) {
        Intrinsics.checkParameterIsNotNull(preview, "preview");
        this.preview = preview;
    }

    public final String getPreview() {
        return preview;
    }

}
