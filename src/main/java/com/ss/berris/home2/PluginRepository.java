/*
 * Holds one volatile flag that only markReady, inside this package, sets and nothing clears, so a
 * read of isReady on any thread sees it once it is set.
 */
package com.ss.berris.home2;

/**
 * Process-wide state of the launcher plugin the home carries: ready once a home has loaded it in
 * this process. A home started after that skips the boot text and tells older homes to close.
 */
public final class PluginRepository {

    private static volatile boolean ready;

    private PluginRepository() {
    }

    public static boolean isReady() {
        return ready;
    }

    static void markReady() {
        ready = true;
    }
}
