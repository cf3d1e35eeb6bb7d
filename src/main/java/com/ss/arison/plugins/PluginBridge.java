/*
 * Interface for applying numeric options, resolving names and saving named string values.
 */
package com.ss.arison.plugins;

public interface PluginBridge {

    void applyOption(int option, int value);

    String resolveName(String name);

    void saveValue(String name, String value);

}
