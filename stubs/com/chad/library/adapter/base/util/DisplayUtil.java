/* Stand-in for BaseRecyclerViewAdapterHelper 2.x's DisplayUtil: dp to pixel conversion using the
   display density of the given context. */
package com.chad.library.adapter.base.util;

import android.content.Context;

public final class DisplayUtil {
    private DisplayUtil() {
    }

    /** Converts a length in dp to pixels (not rounded). */
    public static float dip2px(Context context, float dpValue) {
        // Returns an unrounded float; the library rounds to an int.
        float density = context.getResources().getDisplayMetrics().density;
        return dpValue * density;
    }
}
