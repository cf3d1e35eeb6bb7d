package com.ss.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

/**
 * Progress bar with rounded ends. A view taller than it is wide fills from the bottom up, otherwise
 * from left to right. Progress runs from 0 to 100 and is drawn as set, without animation, so
 * callers can drive it from their own animators.
 */
public class RadiusProgressLineView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private int barColor = Color.WHITE;
    private int progress = 0;

    public RadiusProgressLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.FILL);
        barPaint.setStyle(Paint.Style.FILL);
        applyColor();
    }

    private void applyColor() {
        barPaint.setColor(barColor);
        trackPaint.setColor(ColorUtils.setAlphaComponent(barColor, 0x33));
    }

    public void setBarColor(int color) {
        barColor = color;
        applyColor();
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) return;
        boolean vertical = bottom - top > right - left;
        float radius = (vertical ? right - left : bottom - top) / 2f;

        rect.set(left, top, right, bottom);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        if (progress <= 0) return;
        if (vertical) {
            rect.set(left, bottom - (bottom - top) * progress / 100f, right, bottom);
        } else {
            rect.set(left, top, left + (right - left) * progress / 100f, bottom);
        }
        canvas.drawRoundRect(rect, radius, radius, barPaint);
    }
}
