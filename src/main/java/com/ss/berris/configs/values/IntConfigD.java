/*
 * Immutable holder for a single int value, set by the constructor.
 */
package com.ss.berris.configs.values;

public final class IntConfigD {
    private final int value;

    public IntConfigD(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
