/*
 * Immutable holder for one boolean, fixed once at construction time.
 */
package com.ss.berris.configs.values;

public final class BoolConfigE {
    private final boolean value;

    public BoolConfigE(boolean value) {
        this.value = value;
    }

    public final boolean getValue() {
        return value;
    }
}
