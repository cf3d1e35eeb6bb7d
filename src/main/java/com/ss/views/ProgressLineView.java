package com.ss.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.graphics.ColorUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Horizontal progress line: a faint track across the whole width and a solid part filled to the
 * current percent (0 to 100). Progress changes are animated from the value shown to the new one.
 */
public class ProgressLineView extends View {

    private static final long DURATION = 800L;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int color = Color.WHITE;
    /**
     * The percent being drawn; it follows the animator while one runs.
     */
    private float shown = 0f;
    private ValueAnimator animator;

    public ProgressLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStyle(Paint.Style.FILL);
        applyColor();
    }

    private void applyColor() {
        fillPaint.setColor(color);
        trackPaint.setColor(ColorUtils.setAlphaComponent(color, 0x40));
    }

    public void setColor(int color) {
        this.color = color;
        applyColor();
        invalidate();
    }

    public int getColor() {
        return color;
    }

    /**
     * Moves the line to the percent, animated from the value shown now.
     */
    public void setPercent(int percent) {
        setProgress(percent, null, null);
    }

    public void setProgress(int percent) {
        setProgress(percent, null, null);
    }

    public void setProgress(int percent, Function1<? super Integer, Unit> onUpdate) {
        setProgress(percent, onUpdate, null);
    }

    /**
     * Animates to the percent. onUpdate receives every intermediate whole percent, onEnd runs once
     * the line has arrived (it is not run when a newer call replaces this animation).
     */
    public void setProgress(int percent, final Function1<? super Integer, Unit> onUpdate, final Function0<Unit> onEnd) {
        final int target = clamp(percent);
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(shown, target);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shown = (Float) animation.getAnimatedValue();
                if (onUpdate != null) {
                    onUpdate.invoke((int) shown);
                }
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shown = target;
                invalidate();
                if (onUpdate != null) {
                    onUpdate.invoke(target);
                }
                if (onEnd != null) {
                    onEnd.invoke();
                }
            }
        });
        animator.start();
    }

    /**
     * Empties the line and fills it again up to the percent.
     */
    public void animateProgress(int percent) {
        shown = 0f;
        setProgress(percent, null, null);
    }

    /**
     * Form of setProgress(percent, onUpdate) with the optional callback; bit 2 of mask means the
     * callback takes its default, none.
     */
    public static void setProgress$default(ProgressLineView view, int percent, Function1<? super Integer, Unit> onUpdate, int mask, Object unused) {
        if ((mask & 2) != 0) {
            onUpdate = null;
        }
        view.setProgress(percent, onUpdate, null);
    }

    public static void setProgressWithDefaults(ProgressLineView view, int percent, Function1<? super Integer, Unit> onUpdate, int mask, Object unused) {
        setProgress$default(view, percent, onUpdate, mask, unused);
    }

    /**
     * Restarts the line from empty and fills it to the percent.
     */
    public static void startProgress(ProgressLineView view, int percent, Function1<? super Integer, Unit> onUpdate, int mask, Object unused) {
        if ((mask & 2) != 0) {
            onUpdate = null;
        }
        view.shown = 0f;
        view.setProgress(percent, onUpdate, null);
    }

    private static int clamp(int percent) {
        return Math.max(0, Math.min(100, percent));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (right <= left || bottom <= top) return;
        canvas.drawRect(left, top, right, bottom, trackPaint);
        float filled = left + (right - left) * shown / 100f;
        canvas.drawRect(left, top, filled, bottom, fillPaint);
    }
}
