/*
 * Immutable pair of an int count and an enabled flag, both fixed at construction and exposed only
 * through getters.
 */
package com.ss.berris.impl;

public final class CountedFlag {
    private final int count;
    private final boolean enabled;

    public CountedFlag(int count, boolean enabled) {
        this.count = count;
        this.enabled = enabled;
    }

    public final int getCount() {
        return this.count;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
