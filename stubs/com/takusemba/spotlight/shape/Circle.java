/* Stand-in for Spotlight 1.x's shape.Circle: a round hole of the given radius. */
package com.takusemba.spotlight.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

public class Circle implements Shape {
    private final float radius;

    public Circle(float radius) {
        this.radius = Math.max(0f, radius);
    }

    @Override
    public void draw(Canvas canvas, PointF point, float fraction, Paint paint) {
        canvas.drawCircle(point.x, point.y, radius * fraction, paint);
    }

    @Override
    public boolean contains(PointF point, float x, float y) {
        float dx = x - point.x;
        float dy = y - point.y;
        return dx * dx + dy * dy <= radius * radius;
    }

    @Override
    public float getRadius() {
        return radius;
    }
}
