/*
 * Immutable holder for one boolean enabled flag, set once in the constructor.
 */
package com.ss.arison.configs;

import kotlin.Metadata;

@Metadata
public final class Toggle {
    private final boolean enabled;

    public final boolean getEnabled() {
        return this.enabled;
    }

    public Toggle(boolean enabled) {
        this.enabled = enabled;
    }

}
