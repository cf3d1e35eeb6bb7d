/*
 * Formats the current moment as text in the device's default time zone.
 */
package com.ss.aris.open.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Current time as text for console output ($t and $T).
 */
public class TimeUtil {

    /**
     * e.g. "14:05:09"
     */
    public static String getTimeWithSecond() {
        // Creates a new formatter on every call because SimpleDateFormat is not thread-safe; the
        // English locale keeps ASCII digits.
        return new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /**
     * e.g. "2024-03-01 14:05:09"
     */
    public static String getDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}
