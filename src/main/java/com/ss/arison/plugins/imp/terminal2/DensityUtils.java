/*
 * Converts dp to pixels as densityDpi / 160 × dp, truncated to int and cached by dp value; at 480
 * dpi, 8 dp gives 3.0 × 8 = 24 px.
 */
package com.ss.arison.plugins.imp.terminal2;

import android.content.Context;

import java.util.HashMap;

public class DensityUtils {
    private static final HashMap<Float, Float> scaleCache = new HashMap<>();
    private static final HashMap<Float, Integer> pxCache = new HashMap<>();

    public static int dpToPx(float f, Context context) {
        Float valueOf = Float.valueOf(f);
        // The cache key is only the dp value, so the density from the first call is reused for
        // that dp on every later call, whatever context is passed.
        if (pxCache.containsKey(valueOf)) {

            return pxCache.get(valueOf);
        }
        int dpi = (int) (((float) context.getResources().getDisplayMetrics().densityDpi
                / 160f)
                * f);
        pxCache.put(valueOf, dpi);

        return dpi;
    }
}
