package com.ss.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

/**
 * Text view that counts up or down to a new number instead of jumping to it. Text that is not a
 * whole number is shown as it is.
 */
public class NumberAnimTextView extends TextView {

    private static final long DURATION = 1000L;

    public interface AnimationEndListener {
        void onEnd();
    }

    private long current = 0;
    private ValueAnimator animator;

    public NumberAnimTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Counts from the number shown now to the given one.
     */
    public void setNumberString(String number) {
        animateNumber(number, null);
    }

    public void animateNumber(String number, final AnimationEndListener listener) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        final long target;
        try {
            target = Long.parseLong(number.trim());
        } catch (NumberFormatException e) {
            setText(number);
            if (listener != null) listener.onEnd();
            return;
        }
        animator = ValueAnimator.ofFloat(current, target);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                setText(String.valueOf(Math.round(value)));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setText(String.valueOf(target));
                if (listener != null) listener.onEnd();
            }
        });
        current = target;
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.end();
        }
    }
}
