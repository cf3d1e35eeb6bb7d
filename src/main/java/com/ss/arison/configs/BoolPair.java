/*
 * Immutable pair of two boolean values, fixed at construction and read back unchanged through
 * getFirst and getSecond.
 */
package com.ss.arison.configs;

import kotlin.Metadata;

@Metadata
public final class BoolPair {
    private final boolean first;
    private final boolean second;

    public final boolean getFirst() {
        return this.first;
    }

    public final boolean getSecond() {
        return this.second;
    }

    public BoolPair(boolean first, boolean second) {
        this.first = first;
        this.second = second;
    }

}
