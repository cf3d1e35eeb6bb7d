/*
 * Wraps one immutable boolean that is set at construction and read through isEnabled.
 */
package com.ss.berris.configs;

@kotlin.Metadata
public final class ConfigFlag {
    private final boolean enabled;

    public ConfigFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }
}
