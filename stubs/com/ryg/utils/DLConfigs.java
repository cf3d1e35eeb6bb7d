/* Stand-in for dynamic-load-apk's DLConfigs: the global switch that turns the library's debug logging on or off. */
package com.ryg.utils;

public final class DLConfigs {

    /** When true, the dynamic-load classes write their debug messages to logcat. */
    public static boolean LOG = false;

    private DLConfigs() {
    }
}
