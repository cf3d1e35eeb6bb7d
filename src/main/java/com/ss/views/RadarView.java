package com.ss.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.graphics.ColorUtils;

/**
 * Radar screen: range circles, a cross hair and a beam that sweeps round while scanning.
 */
public class RadarView extends View {

    private static final long TURN_DURATION = 3000L;
    /**
     * The beam's trail, in degrees behind the leading edge.
     */
    private static final int TRAIL = 60;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint beamPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int color = Color.GREEN;
    private float angle = 0f;
    private ValueAnimator animator;

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
        beamPaint.setStyle(Paint.Style.FILL);
        setColor(color);
    }

    public void setColor(int color) {
        this.color = color;
        linePaint.setColor(ColorUtils.setAlphaComponent(color, 0x99));
        invalidate();
    }

    private boolean isScanning() {
        return animator != null && animator.isRunning();
    }

    /**
     * Starts the sweep, one turn every three seconds; a scan already running keeps going.
     */
    public void startScan() {
        if (isScanning()) return;
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(TURN_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopScan() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScan();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float r = Math.min(w, h) / 2f - linePaint.getStrokeWidth();
        if (r <= 0) return;
        float cx = w / 2f;
        float cy = h / 2f;

        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, r * i / 3f, linePaint);
        }
        canvas.drawLine(cx - r, cy, cx + r, cy, linePaint);
        canvas.drawLine(cx, cy - r, cx, cy + r, linePaint);

        oval.set(cx - r, cy - r, cx + r, cy + r);
        // The trail fades out behind the beam in thin slices.
        int slices = 20;
        float step = TRAIL / (float) slices;
        for (int i = 0; i < slices; i++) {
            int alpha = (int) (0x99 * (1f - i / (float) slices));
            beamPaint.setColor(ColorUtils.setAlphaComponent(color, alpha));
            canvas.drawArc(oval, angle - (i + 1) * step, step, true, beamPaint);
        }
    }
}
