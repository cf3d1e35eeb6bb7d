/*
 * Immutable holder of one int index, set at construction and read through getIndex.
 */
package com.ss.arison.plugins;

public final class PluginIndex {
    private final int index;

    public PluginIndex(int index) {
        this.index = index;
    }

    public final int getIndex() {
        return this.index;
    }
}
