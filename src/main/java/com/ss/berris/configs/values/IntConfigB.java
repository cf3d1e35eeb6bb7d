/*
 * Immutable holder for one int, fixed when the object is constructed.
 */
package com.ss.berris.configs.values;

public final class IntConfigB {
    private final int value;

    public IntConfigB(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
