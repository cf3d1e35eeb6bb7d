/*
 * Holds two immutable flags, enabled and visible, that are set at construction.
 */
package com.ss.berris.events;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

@Metadata
public final class ToggleState {
    private final boolean enabled;
    private final boolean visible;

    public ToggleState(boolean enabled, boolean visible) {
        super();
        this.enabled = enabled;
        this.visible = visible;
    }

    /**
     * Kotlin default-argument bridge: mask bit 2 marks visible as omitted, so it becomes false;
     * enabled has no default.
     */
    public ToggleState(boolean enabled, boolean visible, int mask, DefaultConstructorMarker marker) {
        this(enabled, (mask & 2) != 0 ? false : visible);
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean isVisible() {
        return this.visible;
    }
}
