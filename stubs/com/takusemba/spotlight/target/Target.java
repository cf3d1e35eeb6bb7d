/* Stand-in for Spotlight 1.x's target.Target: one spot to light up, with the text shown beside it. */
package com.takusemba.spotlight.target;

import android.graphics.PointF;

import com.takusemba.spotlight.shape.Shape;

public interface Target {
    /** Centre of the spot, in window coordinates. */
    PointF getPoint();

    Shape getShape();

    CharSequence getTitle();

    CharSequence getDescription();
}
