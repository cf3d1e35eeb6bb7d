/*
 * Draws a battery ring from two inputs. setColor derives three paints from one color, setPercent
 * clamps the charge, and both call invalidate so that onDraw repaints. onDraw fits a thin circle
 * and a ring of arc segments into the smaller side of the view.
 */
package com.ss.arison.plugins.imp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

/**
 * Round battery gauge: a ring of segments, as many of them lit as the charge percent covers, inside
 * a thin outer circle.
 */
public final class BatteryView extends View {

    private static final int SEGMENTS = 40;
    /**
     * Gap in degrees cut from each segment's arc, since drawArc takes its sweep in degrees.
     */
    private static final float GAP = 3f;

    private final Paint segmentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int color = Color.WHITE;
    private int percent = 0;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        segmentPaint.setStyle(Paint.Style.STROKE);
        segmentPaint.setStrokeWidth(6f * density);
        dimPaint.setStyle(Paint.Style.STROKE);
        dimPaint.setStrokeWidth(6f * density);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(density);
        setColor(color);
    }

    public void setColor(int color) {
        this.color = color;
        segmentPaint.setColor(color);
        // Unlit segments and the outer circle use the same color with lower alpha, so one setColor
        // call restyles all three paints.
        dimPaint.setColor(ColorUtils.setAlphaComponent(color, 0x33));
        circlePaint.setColor(ColorUtils.setAlphaComponent(color, 0x99));
        invalidate();
    }

    public void setPercent(int percent) {
        // Clamps to 0..100, so 150 draws as 100 and -5 as 0.
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is pulled in by the circle's stroke width so the stroke, centered on the
        // path, stays inside the view.
        float outer = size / 2f - circlePaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, outer, circlePaint);

        float r = outer - segmentPaint.getStrokeWidth();
        oval.set(cx - r, cy - r, cx + r, cy + r);
        float sweep = 360f / SEGMENTS;
        // The lit count rounds the percent's share of 40 segments: 42 percent gives 1680 / 100 =
        // 16.8, so 17 segments are lit.
        int lit = Math.round(SEGMENTS * percent / 100f);
        for (int i = 0; i < SEGMENTS; i++) {
            // Starts at -90 degrees, the top, and goes clockwise; each segment spans 9 degrees, of
            // which 6 are drawn after the 3-degree gap.
            canvas.drawArc(oval, -90f + i * sweep, sweep - GAP, false, i < lit ? segmentPaint : dimPaint);
        }
    }
}
