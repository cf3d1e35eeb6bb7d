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

import java.util.Random;

/**
 * Vertical level line that fills from the bottom. Animated in, it rises to a random level and, when
 * asked to repeat, keeps moving to new random levels while it stays attached to a window.
 */
public class ProgressVerticalLineView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();

    private int color = Color.WHITE;
    private float level = 0f;
    private boolean repeating = false;
    private ValueAnimator animator;

    public ProgressVerticalLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStyle(Paint.Style.FILL);
        applyColor();
    }

    private void applyColor() {
        fillPaint.setColor(color);
        trackPaint.setColor(ColorUtils.setAlphaComponent(color, 0x33));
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
     * After the delay (ms) the line grows from empty to a random level; with repeat it then keeps
     * moving between random levels.
     */
    public void animateIn(int delay, boolean repeat) {
        repeating = repeat;
        level = 0f;
        invalidate();
        moveTo(20 + random.nextInt(81), delay);
    }

    public void animateProgress(int delay, boolean repeat) {
        animateIn(delay, repeat);
    }

    private void moveTo(float target, long delay) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(level, target);
        animator.setStartDelay(delay);
        animator.setDuration(600L + random.nextInt(600));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                level = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (repeating && isAttachedToWindow()) {
                    moveTo(10 + random.nextInt(91), 0);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        repeating = false;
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
        canvas.drawRect(left, bottom - (bottom - top) * level / 100f, right, bottom, fillPaint);
    }
}
