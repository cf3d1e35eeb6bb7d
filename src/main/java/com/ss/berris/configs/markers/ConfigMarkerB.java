/*
 * Empty final class, carrying no members or behavior of its own.
 */
package com.ss.berris.configs.markers;

public final class ConfigMarkerB {
}
