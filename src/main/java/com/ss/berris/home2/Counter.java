/*
 * Immutable holder for one int count, fixed when constructed and read through getCount.
 */
package com.ss.berris.home2;

public final class Counter {
    private final int count;

    public Counter(int count) {
        this.count = count;
    }

    public final int getCount() {
        return this.count;
    }
}
