/*
 * Final class that keeps a plugin id passed to its constructor in a private final field.
 */
package com.ss.arison.plugins;

public final class PluginSeed {
    private final int pluginId;

    public PluginSeed(int pluginId) {
        this.pluginId = pluginId;
    }
}
