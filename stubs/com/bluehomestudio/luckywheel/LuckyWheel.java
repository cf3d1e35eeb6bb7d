/*
 * Stand-in for LuckyWheel's LuckyWheel view: draws one coloured sector per WheelItem with its
 * bitmap, a fixed pointer at the top, and spins (several turns, decelerating) so that the chosen
 * sector stops under the pointer, then calls OnLuckyWheelReachTheTarget.
 */
package com.bluehomestudio.luckywheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

public class LuckyWheel extends View {
    private static final long SPIN_DURATION = 4000L;
    private static final int EXTRA_TURNS = 5;

    private final List<WheelItem> items = new ArrayList<>();
    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF oval = new RectF();
    private final RectF dst = new RectF();
    private final Path pointer = new Path();
    private float rotation; // degrees the wheel is turned clockwise
    private ValueAnimator spin;
    private OnLuckyWheelReachTheTarget reachTarget;

    public LuckyWheel(Context context) {
        this(context, null);
    }

    /**
     * The colours and pointer are fixed here, and attrs is ignored, unlike the library, which
     * reads XML attributes for the background colour, arrow image and image padding.
     */
    public LuckyWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        pointerPaint.setColor(0xFFE53935);
    }

    public void addWheelItems(List<WheelItem> wheelItems) {
        items.addAll(wheelItems);
        invalidate();
    }

    public void setLuckyWheelReachTheTarget(OnLuckyWheelReachTheTarget listener) {
        reachTarget = listener;
    }

    /** Spins so that the sector at index (0-based, clockwise from the pointer) ends under the pointer. */
    public void rotateWheelTo(int index) {
        if (items.isEmpty()) return;
        if (spin != null) spin.cancel();
        index = ((index % items.size()) + items.size()) % items.size();
        float sweep = 360f / items.size();
        // Sector i spans [i*sweep, (i+1)*sweep) clockwise from the top; its middle sits under the
        // pointer when the wheel is turned by -(i + 0.5) * sweep.
        float rest = ((-(index + 0.5f) * sweep) % 360f + 360f) % 360f;
        float current = ((rotation % 360f) + 360f) % 360f;
        float delta = rest - current;
        if (delta < 0) delta += 360f;
        final float from = rotation;
        final float to = rotation + delta + 360f * EXTRA_TURNS;
        spin = ValueAnimator.ofFloat(from, to);
        spin.setDuration(SPIN_DURATION);
        spin.setInterpolator(new DecelerateInterpolator(2f));
        spin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                rotation = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        spin.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                rotation = to % 360f;
                invalidate();
                if (!cancelled && reachTarget != null) reachTarget.onReachTarget();
            }
        });
        spin.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) size = h;
        else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) size = w;
        else size = Math.min(w, h);
        if (size == 0) size = (int) (300 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float pointerSize = Math.min(getWidth(), getHeight()) * 0.06f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - pointerSize - getPaddingTop();
        if (radius <= 0 || items.isEmpty()) return;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = 360f / items.size();

        canvas.save();
        canvas.rotate(rotation, cx, cy);
        for (int i = 0; i < items.size(); i++) {
            WheelItem item = items.get(i);
            // Angle 0 in drawArc is 3 o'clock; -90 is the top, where the pointer is.
            float start = -90f + i * sweep;
            sectorPaint.setColor(item.color);
            canvas.drawArc(oval, start, sweep, true, sectorPaint);
            canvas.drawArc(oval, start, sweep, true, borderPaint);
            Bitmap bitmap = item.bitmap;
            if (bitmap != null) {
                double mid = Math.toRadians(start + sweep / 2f);
                float bx = cx + (float) (Math.cos(mid) * radius * 0.62f);
                float by = cy + (float) (Math.sin(mid) * radius * 0.62f);
                float half = (float) Math.min(radius * 0.18f,
                        radius * 0.62f * Math.sin(Math.toRadians(sweep / 2f)) * 0.8f);
                float aspect = bitmap.getHeight() == 0 ? 1f : bitmap.getWidth() / (float) bitmap.getHeight();
                float hw = aspect >= 1 ? half : half * aspect;
                float hh = aspect >= 1 ? half / aspect : half;
                canvas.save();
                // Each picture faces outwards along the middle of its sector.
                canvas.rotate(start + sweep / 2f + 90f, bx, by);
                dst.set(bx - hw, by - hh, bx + hw, by + hh);
                canvas.drawBitmap(bitmap, null, dst, bitmapPaint);
                canvas.restore();
            }
        }
        canvas.restore();
        canvas.drawCircle(cx, cy, radius, borderPaint);

        pointer.reset();
        float tipY = cy - radius + pointerSize;
        pointer.moveTo(cx, tipY);
        pointer.lineTo(cx - pointerSize, tipY - pointerSize * 2f);
        pointer.lineTo(cx + pointerSize, tipY - pointerSize * 2f);
        pointer.close();
        canvas.drawPath(pointer, pointerPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (spin != null) spin.cancel();
        super.onDetachedFromWindow();
    }
}
