package com.ss.arison.plugins;

/**
 * Told when the user picks a plugin for one of the launcher's plugin slots.
 */
public interface SlotSelectListener {

    /**
     * @param slot the 1-based slot the plugin goes into
     * @param pluginId the id of the chosen plugin, as listed by PluginFactory
     */
    void applyOption(int slot, int pluginId);

}
