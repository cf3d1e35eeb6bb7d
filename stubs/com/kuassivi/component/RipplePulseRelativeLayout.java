/*
 * Stand-in for kuassivi RipplePulseRelativeLayout: a RelativeLayout that, while pulsing, draws
 * circles growing from its centre and fading out behind its children, one wave per pulse period.
 */
package com.kuassivi.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

public class RipplePulseRelativeLayout extends RelativeLayout {
    private static final long PULSE_DURATION = 1000L;
    private static final int WAVES = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase; // 0..1 progress of the running wave cycle

    public RipplePulseRelativeLayout(Context context) {
        this(context, null);
    }

    public RipplePulseRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF4FC3F7);
    }

    /** Length of one wave, in milliseconds. */
    public long getPulseDuration() {
        return PULSE_DURATION;
    }

    public void startPulse() {
        if (animator != null && animator.isRunning()) return;
        // Each of the WAVES circles takes WAVES periods to grow, started one period apart.
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(PULSE_DURATION * WAVES);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopPulse() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (animator == null) return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        int baseAlpha = 160;
        for (int i = 0; i < WAVES; i++) {
            float t = (phase + i / (float) WAVES) % 1f;
            paint.setAlpha((int) (baseAlpha * (1f - t)));
            canvas.drawCircle(cx, cy, maxRadius * t, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }
}
