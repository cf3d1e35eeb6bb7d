/*
 * Wraps Android logging: debug messages pass only while shouldLog is set, errors always pass, and
 * a null tag or message is replaced by "Logger" or "null".
 */
package com.ss.aris.open.util;

import android.util.Log;

/**
 * Log of the console and pipes. Nothing is written unless shouldLog is on (BerrisApplication sets
 * it for debug builds); errors are always written.
 */
public class Logger {

    /**
     * A static mutable flag, so one switch controls every caller at once.
     */
    public static boolean shouldLog = false;

    public static void d(String tag, String msg) {
        if (shouldLog) {
            Log.d(tag == null ? "Logger" : tag, msg == null ? "null" : msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag == null ? "Logger" : tag, msg == null ? "null" : msg);
    }
}
