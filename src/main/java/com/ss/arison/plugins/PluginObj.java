/*
 * An immutable value set once in the constructor with no checks: id, preview resource and free
 * flag.
 */
package com.ss.arison.plugins;

/**
 * A plugin as the older pickers list it: its id, its preview drawable and whether it is free.
 */
public final class PluginObj {
    private final int id;
    private final int preview;
    private final boolean free;

    public PluginObj(int id, int preview, boolean free) {
        this.id = id;
        this.preview = preview;
        this.free = free;
    }

    public final int getId() {
        return this.id;
    }

    public final int getPreview() {
        return this.preview;
    }

    public final boolean isFree() {
        return this.free;
    }
}
