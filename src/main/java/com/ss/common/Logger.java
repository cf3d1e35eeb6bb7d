/*
 * Drops every call while the static switch is off, which is the default.
 */
package com.ss.common;

import android.util.Log;

/**
 * Debug log of the app. Nothing is written unless shouldLog is on (BerrisApplication turns it on
 * for debug builds).
 */
public class Logger {

    public static boolean shouldLog = false;

    public static void d(String tag, String msg) {
        if (shouldLog) {
            // A null tag logs under "Logger", and a null message logs as the text "null".
            Log.d(tag == null ? "Logger" : tag, msg == null ? "null" : msg);
        }
    }
}
