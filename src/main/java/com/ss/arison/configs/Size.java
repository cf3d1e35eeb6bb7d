/*
 * Immutable wrapper around one int size, fixed when constructed.
 */
package com.ss.arison.configs;

import kotlin.Metadata;

@Metadata
public final class Size {
    private final int size;

    public final int getSize() {
        return this.size;
    }

    public Size(int size) {
        this.size = size;
    }

}
