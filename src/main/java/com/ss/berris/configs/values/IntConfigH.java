/*
 * Immutable holder for a single int value, set by the constructor.
 */
package com.ss.berris.configs.values;

public final class IntConfigH {
    private final int value;

    public IntConfigH(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
