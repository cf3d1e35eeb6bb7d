/* Stand-in for Spotlight 1.x's shape.Shape: the outline cut out of the overlay around a target. */
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public interface Shape {
    /** Draws the hole at point, scaled by fraction (0 = closed, 1 = full size), with the clearing paint. */
    void draw(Canvas canvas, PointF point, float fraction, Paint paint);

    /** Returns true if (x, y) lies inside the full-size hole centred at point. */
    boolean contains(PointF point, float x, float y);

    /** Half the vertical extent of the full-size hole, used to place the text beside it. */
    float getRadius();
}
