/*
 * A text view that keeps two values apart: the target number and the value actually on screen.
 * setNumberText records the target but paints it only the first time. Later targets stay hidden
 * until animateNumber runs a ValueAnimator from the displayed value to the target, repainting on
 * every frame through show. Detaching from the window ends a running animation, which jumps it to
 * its final value.
 */
package com.ss.berris.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows a number (e.g. the user's points). setNumberText sets the number: the first one shows at
 * once, a later one waits for animateNumber, which counts up (or down) from the number shown to it.
 */
public class NumberView extends AppCompatTextView {

    private static final long DURATION = 800L;

    /**
     * Turns true once any value has been painted and never resets.
     */
    private boolean shown;
    /**
     * What the text currently shows, which animateNumber moves toward number.
     */
    private int displayed;
    private int number;
    private ValueAnimator animator;

    public NumberView(Context context) {
        super(context);
    }

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNumberText(int number) {
        this.number = number;
        if (!shown) {
            shown = true;
            show(number);
        }
    }

    public int getNumber() {
        return number;
    }

    /** Counts from the number shown to the one set. */
    public void animateNumber() {
        // Cancelling leaves displayed at the last frame's value, so the new run starts from there.
        // For example, a 0→100 run cancelled at 40 and retargeted to 70 counts 40→70.
        if (animator != null) {
            animator.cancel();
        }
        // Equal values need no animation, but the text is still repainted. A view never shown, at
        // 0 with number 0, then shows "0".
        if (displayed == number) {
            show(number);
            return;
        }
        animator = ValueAnimator.ofInt(displayed, number);
        animator.setDuration(DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // ofInt hands back a boxed Integer, which is unboxed here.
                show((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void show(int value) {
        displayed = value;
        shown = true;
        setText(String.valueOf(value));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.end();
        }
    }
}
