/*
 * An immutable placement record for one overlay bitmap; the constructor stores the bitmap
 * reference as given, so later changes to that bitmap show up in the element.
 */
package com.ss.namecard;

import android.graphics.Bitmap;

/**
 * A bitmap drawn with its top-left corner at (x, y), both fractions of the base bitmap's width and
 * height, scaled to widthPercent of the base width with its aspect ratio kept.
 */
public class ImageElement extends DrawElement {
    public final Bitmap bitmap;
    public final float x;
    public final float y;
    public final float widthPercent;

    public ImageElement(Bitmap bitmap, float x, float y, float widthPercent) {
        this.bitmap = bitmap;
        this.x = x;
        this.y = y;
        this.widthPercent = widthPercent;
    }
}
