/*
 * Immutable holder for one int, fixed once at construction time.
 */
package com.ss.berris.configs.values;

public final class IntConfigC {
    private final int value;

    public IntConfigC(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
