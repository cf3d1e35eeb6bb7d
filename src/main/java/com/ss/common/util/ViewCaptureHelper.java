/*
 * Renders a view into a fresh ARGB_8888 bitmap, laying the view out first if it has no size yet.
 */
package com.ss.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Takes a picture of a view as it is drawn now.
 */
public class ViewCaptureHelper {

    /**
     * The view drawn into a new bitmap of its size. A view that has not been laid out yet is
     * measured and laid out at its wanted size first.
     */
    public static Bitmap capture(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view that is not laid out yet reports 0; it is measured unconstrained, so it takes its
        // content's natural size.
        if (width <= 0 || height <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Each side is at least 1 px, since createBitmap rejects a zero width or height.
            width = Math.max(1, view.getMeasuredWidth());
            height = Math.max(1, view.getMeasuredHeight());
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }
}
