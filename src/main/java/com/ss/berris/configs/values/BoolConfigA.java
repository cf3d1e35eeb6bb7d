/*
 * Immutable holder for one boolean, fixed when the object is constructed.
 */
package com.ss.berris.configs.values;

public final class BoolConfigA {
    private final boolean value;

    public BoolConfigA(boolean value) {
        this.value = value;
    }

    public final boolean getValue() {
        return value;
    }
}
