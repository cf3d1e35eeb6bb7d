package com.ss.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.graphics.ColorUtils;

/**
 * A ring whose arc, drawn clockwise from the top, shows a percent over a faint full circle. A ring
 * that is never given a percent is a decoration and shows a full arc.
 */
public class RingProgressView extends View {

    private static final long DURATION = 800L;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int themeColor = Color.WHITE;
    private float percent = 100f;
    private float shown = 100f;
    private ValueAnimator animator;

    public RingProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 3f * context.getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.BUTT);
        applyColor();
    }

    private void applyColor() {
        arcPaint.setColor(themeColor);
        trackPaint.setColor(ColorUtils.setAlphaComponent(themeColor, 0x33));
    }

    public void setThemeColor(int color) {
        themeColor = color;
        applyColor();
        invalidate();
    }

    public void setPercent(int percent) {
        setPercent((float) percent);
    }

    /**
     * Moves the arc to the percent (clamped to 0..100), animated from what is shown.
     */
    public void setPercent(float percent) {
        this.percent = Math.max(0f, Math.min(100f, percent));
        animateTo(shown, this.percent, 0);
    }

    /**
     * Sweeps the arc in from empty to its percent after the delay in milliseconds.
     */
    public void animateIn(int delay) {
        shown = 0f;
        invalidate();
        animateTo(0f, percent, delay);
    }

    public void playAnimation(int delay) {
        animateIn(delay);
    }

    private void animateTo(float from, float to, long delay) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(DURATION);
        animator.setStartDelay(delay);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shown = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            shown = percent;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = arcPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) return;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float r = size / 2f - half;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        canvas.drawOval(oval, trackPaint);
        canvas.drawArc(oval, -90f, 360f * shown / 100f, false, arcPaint);
    }
}
