/*
 * Declares an empty final class with no fields or methods.
 */
package com.ss.arison.plugins;

public final class PluginStub {
}
