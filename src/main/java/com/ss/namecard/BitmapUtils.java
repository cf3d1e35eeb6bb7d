package com.ss.namecard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.Log;

public class BitmapUtils {

    /**
     * Scales the given bitmap so that it covers dw x dh and crops it around the
     * given center, trimming offset pixels from every edge.
     *
     * @param src
     *            the bitmap to crop
     * @param dw
     *            the target width
     * @param dh
     *            the target height
     * @param sdifx
     *            the horizontal center of the crop, between 0 and 1
     * @param sdify
     *            the vertical center of the crop, between 0 and 1
     * @param offset
     *            the number of pixels trimmed from each edge
     * @return the cropped bitmap, or src itself if it already has the target size
     */
    public static Bitmap cropCenter(Bitmap src, int dw, int dh, float sdifx, float sdify, int offset) {

        // The center fractions are checked before any size is read, so a bad fraction fails even
        // when src already has the target size.
        if (sdifx < 0 || sdifx > 1 || sdify < 0 || sdify > 1)
            throw new IllegalArgumentException("horizontalCenterPercent and verticalCenterPercent " +
                    "must be between 0.0f and 1.0f, inclusive.");

        int sw = src.getWidth();
        int sh = src.getHeight();

        if (dw == sw && dh == sh)
            return src;

        Matrix matrix = new Matrix();

        float sx = (float) dw / (float) sw;
        float sy = (float) dh / (float) sh;

        // Taking the larger ratio makes the scaled image cover the target in both directions; the
        // other axis overflows and is cropped.
        float scale = Math.max(sx, sy);
        matrix.setScale(scale, scale);

        // size of the source region that maps onto the target size
        sw = Math.round((float)dw / scale);
        // Example: a 200x100 source into 100x100 gives scale 1.0, so the source region is 100x100
        // and 100 columns are left to crop.
        sh = Math.round((float)dh / scale);

        // The wanted center in source pixels minus half the region; with sdifx 0.5 on a 200 wide
        // source and sw 100 this gives left 50.
        int left = (int) (sdifx * src.getWidth() - sw / 2);
        int top = (int) (sdify * src.getHeight() - sh / 2);

        // Clamping keeps the region inside the source, so a center near an edge slides the window
        // instead of running past it.
        left = Math.max(Math.min(left, src.getWidth() - sw), 0);
        top = Math.max(Math.min(top, src.getHeight() - sh), 0);

        // The offset trims both sides, so it must stay below half of sw and sh or the width or
        // height reaches zero or less and createBitmap throws.
        Bitmap result = Bitmap.createBitmap(src, left + offset, top + offset, sw - 2 * offset, sh - 2 * offset, matrix, true);

        return result;
    }

    /**
     * Draws a number of overlays over a given bitmap
     *
     * @param bitmap
     *            the bitmap to draw the overlays on
     * @param overlays
     *            the overlays to draw on the bitmap
     * @return the new bitmap
     */
    public static Bitmap drawOverlays(Bitmap bitmap, DrawElement... overlays) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The copy has the source config, so the source is left untouched and the caller gets a
        // new bitmap.
        Bitmap ret = Bitmap.createBitmap(width, height, bitmap.getConfig());
        Canvas canvas = new Canvas(ret);
        canvas.drawBitmap(bitmap, new Matrix(), null);

        Log.d("drawBitmapOverlays", width + ", " + height);

        Matrix m = new Matrix();
        for (DrawElement draw : overlays) {
            Log.d("drawBitmapOverlays", "============begin============");
            m.reset();
            if (draw instanceof ImageElement) {
                ImageElement overlay = (ImageElement) draw;

                // Overlay width is a fraction of the base width, and the height follows from the
                // same factor so the overlay keeps its aspect ratio.
                float targetWidth = overlay.widthPercent * width;
                float sx = targetWidth / overlay.bitmap.getWidth();
                float targetHeight = sx * overlay.bitmap.getHeight();
                Log.d("drawBitmapOverlays", "width: " + overlay.bitmap.getWidth()
                                + "; target width: " + targetWidth+", sx: "+sx);

                float x = width * overlay.x;
                float y = height * overlay.y;

                Log.d("drawBitmapOverlays", "position: " + x + ", " + y);
                m.postTranslate(x, y);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                canvas.drawBitmap(overlay.bitmap, null, new RectF(x, y, x + targetWidth, y + targetHeight), paint);
            } else if (draw instanceof TextElement) {
                TextElement e = (TextElement) draw;
                Paint paint = new TextPaint();
                paint.setTypeface(e.typeface);
                paint.setTextSize(e.textSize);
                paint.setColor(e.color);
                int x = (int) (width * e.xPercent);
                int y = (int) (height * e.yPercent);

                String[] ss = e.text.split("\n");
                // One line's height is ascent plus descent, plus the stroke width when the paint
                // strokes outlines.
                float dh = -paint.ascent() + paint.descent();
                if (paint.getStyle() == Paint.Style.FILL_AND_STROKE || paint.getStyle() == Paint.Style.STROKE) {
                    dh = dh + paint.getStrokeWidth();
                }

                // A negative margin pulls lines 10% of a line height closer together.
                float margin = -0.1f * dh;
                for (int i = 0; i < ss.length; i++) {
                    // The factor (i - 1) puts the first line one step above y and the second line
                    // on y.
                    canvas.drawText(ss[i], x, y + (dh + margin) * (i - 1), paint);
                }
            }
        }
        return ret;
    }
}
