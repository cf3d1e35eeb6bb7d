package com.ss.berris;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * Immutable record of where something came from and whether it is tracked.
 */
public final class OriginInfo {
    private final String from;
    private final boolean tracked;

    public OriginInfo(String from, boolean tracked) {
        this.from = from;
        this.tracked = tracked;
    }

    public OriginInfo(String from) {
        this(from, true);
    }

    // Default-argument constructor: tracked falls back to true when bit 2 of the mask is set.
    public OriginInfo(String from, boolean tracked, int mask, DefaultConstructorMarker marker) {
        // Only bit 2 of the mask matters; the passed tracked value is ignored when that bit is
        // set.
        this(from, (mask & 2) != 0 ? true : tracked);
    }

    public final String getFrom() {
        return this.from;
    }

    public final boolean isTracked() {
        return this.tracked;
    }
}
