/*
 * Static front for PluginFactory.instance; it holds no state of its own and cannot be
 * instantiated.
 */
package com.ss.arison.plugins;

import java.util.List;

/**
 * Read access to the built-in plugin list that PluginFactory holds.
 */
public final class PluginRepository {

    private PluginRepository() {
    }

    /**
     * Every plugin in the order the pickers offer them.
     */
    public static List<PluginInfo> getPluginList() {
        // Returns exactly what PluginFactory.instance returns, with no copy made here.
        return PluginFactory.instance.getPluginList();
    }

    /**
     * The entry with the given id; an unknown id gives the first listed plugin.
     */
    public static PluginInfo findPluginById(int pluginId) {
        return PluginFactory.instance.findPluginById(pluginId);
    }
}
