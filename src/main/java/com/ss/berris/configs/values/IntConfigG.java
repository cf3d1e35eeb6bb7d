/*
 * Immutable holder for one int, fixed once at construction time.
 */
package com.ss.berris.configs.values;

public final class IntConfigG {
    private final int value;

    public IntConfigG(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
