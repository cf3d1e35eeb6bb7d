/*
 * Scales by the display density. At density 2.0, dip2px turns 16 into 32 and px2dip turns 32 back
 * into 16.
 */
package indi.shinado.piping.utils;

import android.content.Context;

/**
 * Converts between dp and pixels.
 */
public class DisplayUtil {

    public static float dip2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static float px2dip(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
