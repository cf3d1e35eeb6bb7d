/*
 * Holds an int index read through getIndex, starting at 0.
 */
package com.ss.arison.configs;

import kotlin.Metadata;

@Metadata
public final class Index {
    private int index;

    public final int getIndex() {
        return this.index;
    }
}
