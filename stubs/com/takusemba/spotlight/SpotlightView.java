/* Part of the Spotlight 1.x stand-in: the overlay view that dims the screen and shows one target at a time. */
package com.takusemba.spotlight;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.takusemba.spotlight.target.Target;

import java.util.List;

class SpotlightView extends FrameLayout {
    interface Callback {
        void onFinished(SpotlightView view);
    }

    private final int overlayColor;
    private final long duration;
    private final TimeInterpolator interpolator;
    private final List<Target> targets;
    private final boolean closedOnTouchedOutside;
    private final Callback callback;

    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final LinearLayout textBox;
    private final TextView titleView;
    private final TextView descriptionView;

    private int index = -1;
    private float fraction;
    private ValueAnimator animator;
    private boolean finishing;

    SpotlightView(Context context, int overlayColor, long duration, TimeInterpolator interpolator,
                  List<Target> targets, boolean closedOnTouchedOutside, Callback callback) {
        super(context);
        this.overlayColor = overlayColor;
        this.duration = Math.max(0L, duration);
        this.interpolator = interpolator;
        this.targets = targets;
        this.closedOnTouchedOutside = closedOnTouchedOutside;
        this.callback = callback;
        setWillNotDraw(false);
        setClickable(true);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        int pad = dp(24);
        textBox = new LinearLayout(context);
        textBox.setOrientation(LinearLayout.VERTICAL);
        textBox.setPadding(pad, pad / 2, pad, pad / 2);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        descriptionView = new TextView(context);
        descriptionView.setTextColor(Color.WHITE);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        descriptionView.setPadding(0, dp(8), 0, 0);
        textBox.addView(titleView);
        textBox.addView(descriptionView);
        addView(textBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP));
        textBox.setVisibility(INVISIBLE);
    }

    void begin() {
        setAlpha(0f);
        animate().alpha(1f).setDuration(duration).setInterpolator(interpolator).start();
        next();
    }

    private int dp(float v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    private Target current() {
        return index >= 0 && index < targets.size() ? targets.get(index) : null;
    }

    private void next() {
        if (animator != null) animator.cancel();
        index++;
        Target target = current();
        if (target == null) {
            finish();
            return;
        }
        titleView.setText(target.getTitle());
        titleView.setVisibility(target.getTitle() == null ? GONE : VISIBLE);
        descriptionView.setText(target.getDescription());
        descriptionView.setVisibility(target.getDescription() == null ? GONE : VISIBLE);
        textBox.setVisibility(VISIBLE);
        textBox.setAlpha(0f);
        requestLayout();
        fraction = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (Float) animation.getAnimatedValue();
                textBox.setAlpha(fraction);
                invalidate();
            }
        });
        animator.start();
    }

    private void finish() {
        if (finishing) return;
        finishing = true;
        animate().cancel();
        animate().alpha(0f).setDuration(duration).setInterpolator(interpolator)
                .setListener(new AnimatorListenerAdapter() {
                    boolean done;

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (done) return;
                        done = true;
                        callback.onFinished(SpotlightView.this);
                    }
                }).start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Target target = current();
        if (target == null) return;
        // Text goes below a spot in the upper half of the screen and above one in the lower half.
        int height = bottom - top;
        int boxHeight = textBox.getMeasuredHeight();
        PointF p = target.getPoint();
        float r = target.getShape().getRadius();
        int boxTop;
        if (p.y < height / 2f) {
            boxTop = (int) (p.y + r + dp(16));
        } else {
            boxTop = (int) (p.y - r - dp(16) - boxHeight);
        }
        boxTop = Math.max(0, Math.min(height - boxHeight, boxTop));
        textBox.layout(0, boxTop, right - left, boxTop + boxHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(overlayColor);
        Target target = current();
        if (target != null) {
            target.getShape().draw(canvas, target.getPoint(), fraction, holePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !finishing) {
            Target target = current();
            boolean inside = target != null
                    && target.getShape().contains(target.getPoint(), event.getX(), event.getY());
            if (inside || closedOnTouchedOutside) {
                next();
            }
        }
        // The overlay swallows every touch while it is shown.
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) animator.cancel();
        super.onDetachedFromWindow();
    }
}
