/*
 * Stand-in for timqi ColorfulRingProgressView: a faint full ring with a gradient arc over it from
 * the top, clockwise, covering the given percent.
 */
package com.timqi.sectorprogressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ColorfulRingProgressView extends View {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float percent = 0f;
    private float startAngle = -90f;
    private int fgColorStart = 0xFFFFE400;
    private int fgColorEnd = 0xFFFF4800;
    private int bgColor = 0xFFE1E1E1;

    public ColorfulRingProgressView(Context context) {
        this(context, null);
    }

    /**
     * Unlike the library view, which reads colours, percent, start angle and stroke width from XML
     * attributes, this stub passes attrs only to View.
     */
    public ColorfulRingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setStyle(Paint.Style.STROKE);
        fgPaint.setStyle(Paint.Style.STROKE);
        fgPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Progress in percent, 0..100. */
    public void setPercent(int percent) {
        this.percent = Math.max(0f, Math.min(100f, percent));
        invalidate();
    }

    /** Colours the ring after one theme colour: the arc fades in to it, the track is a faint copy. */
    public void setThemeColor(int color) {
        fgColorEnd = color | 0xFF000000;
        fgColorStart = (color & 0x00FFFFFF) | 0x66000000;
        bgColor = (color & 0x00FFFFFF) | 0x26000000;
        fgPaint.setShader(null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(w, h);
        if (size <= 0) return;
        // Stroke width here is 8% of the ring's size, not an attribute value.
        float stroke = Math.max(2f, size * 0.08f);
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        float r = size / 2f - stroke / 2f;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        bgPaint.setStrokeWidth(stroke);
        bgPaint.setColor(bgColor);
        canvas.drawOval(oval, bgPaint);
        if (percent <= 0f) return;
        fgPaint.setStrokeWidth(stroke);
        fgPaint.setShader(new LinearGradient(oval.left, oval.top, oval.left, oval.bottom,
                fgColorStart, fgColorEnd, Shader.TileMode.MIRROR));
        canvas.drawArc(oval, startAngle, 360f * percent / 100f, false, fgPaint);
    }
}
