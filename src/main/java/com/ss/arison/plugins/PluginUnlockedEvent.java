/*
 * Immutable carrier of one slot number, fixed in the constructor and read back through getSlot.
 */
package com.ss.arison.plugins;

/**
 * Asks the plugin view in the given slot to unlock itself.
 */
public final class PluginUnlockedEvent {
    private final int slot;

    public PluginUnlockedEvent(int slot) {
        this.slot = slot;
    }

    public final int getSlot() {
        return this.slot;
    }
}
