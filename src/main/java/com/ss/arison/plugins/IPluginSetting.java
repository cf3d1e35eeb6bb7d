/*
 * Places the plugin with the given id into the numbered slot.
 */
package com.ss.arison.plugins;

/**
 * A launcher that lets the user put a plugin into one of its slots.
 */
public interface IPluginSetting {

    void select(int slot, int pluginId);

}
