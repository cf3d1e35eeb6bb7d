/*
 * Small static helpers for a bounded random int and a null-or-empty string check.
 */
package com.ss.common.util;

import java.util.Random;

public class CommonUtils {
    /**
     * For range 5 and base 10 the result is 10–14; a negative range gives base plus 0 to
     * |range|-1, and a range of 0 returns 0 regardless of base.
     */
    public static int randomInRange(int range, int base) {
        if (range == 0) {
            return 0;
        }

        Random rand = new Random();
        // The remainder lies strictly between -range and range, so Math.abs cannot overflow even
        // for Integer.MIN_VALUE.
        return Math.abs(rand.nextInt() % range) + base;
    }

    public static boolean isNullOrEmpty(final String string) {
        return string == null || string.isEmpty();
    }
}
