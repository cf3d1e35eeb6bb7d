/*
 * Immutable event holding a single slot number, set once by the constructor and read through
 * getSlot.
 */
package com.ss.arison.plugins;

/**
 * Posted when the plugin in a slot has been unlocked.
 */
public final class SlotUnlockedEvent {
    private final int slot;

    public SlotUnlockedEvent(int slot) {
        this.slot = slot;
    }

    public final int getSlot() {
        return this.slot;
    }
}
