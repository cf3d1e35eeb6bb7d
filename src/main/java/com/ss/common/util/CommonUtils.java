package com.ss.common.util;

import java.util.Random;

public class CommonUtils {
    public static int randomInRange(int min, int max) {
        if (min == 0) {
            return 0;
        }

        Random rand = new Random();
        return Math.abs(rand.nextInt() % min) + max;
    }

    public static boolean isNullOrEmpty(final String string) {
        return string == null || string.isEmpty();
    }
}
