package com.ss.terminal2;

import android.content.Context;

import java.util.HashMap;

public class DensityUtils {

    private static final HashMap<Float, Float> scaleByDp = new HashMap<>();

    private static final HashMap<Float, Integer> pxByDp = new HashMap<>();

    /**
     * Converts dp to px
     *
     * @param dp dp
     * @param context context
     * @return px value
     */
    public static int dpToPx(float dp, Context context){
        // Results are cached by dp value only, so the first context's density is used for every
        // later call, even from another display.
        if (pxByDp.containsKey(dp)) {
            return pxByDp.get(dp);
        }

        // Density 160 dpi is the 1x baseline; for example, 10 dp at 320 dpi gives 10 * 2 = 20 px.
        float scale = context.getResources().getDisplayMetrics().densityDpi / 160f;
        // The cast truncates toward zero, so 1 dp at 1.5x gives 1 px, not 2.
        int px = (int) (dp * scale);
        pxByDp.put(dp, px);
        return px;
    }
}
