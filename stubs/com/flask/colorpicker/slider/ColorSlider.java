/*
 * Part of the flask ColorPicker stand-in: a horizontal bar with a handle, drawn with a gradient for
 * the current colour, that reports a 0..1 value while it is dragged.
 */
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public abstract class ColorSlider extends View {
    /** Told the new value (0..1) while the user moves the handle; finished is true on release. */
    public interface OnValueChangedListener {
        void onValueChanged(ColorSlider slider, float value, boolean finished);
    }

    protected int color = Color.WHITE;
    protected float value = 1f;
    protected final RectF bar = new RectF();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handleFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnValueChangedListener valueListener;

    public ColorSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setColor(Color.WHITE);
        handlePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        valueListener = listener;
    }

    /** The colour the gradient is drawn for. */
    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public void setValue(float value) {
        this.value = Math.max(0f, Math.min(1f, value));
        invalidate();
    }

    public float getValue() {
        return value;
    }

    protected abstract void drawBar(Canvas canvas, RectF bar);

    /** The colour shown inside the handle. */
    protected abstract int handleColor();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (32 * getResources().getDisplayMetrics().density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    private float handleRadius() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = handleRadius();
        float cy = getPaddingTop() + r;
        bar.set(getPaddingLeft() + r, cy - r / 2f, getWidth() - getPaddingRight() - r, cy + r / 2f);
        drawBar(canvas, bar);
        float x = bar.left + value * bar.width();
        handleFill.setColor(handleColor());
        canvas.drawCircle(x, cy, r * 0.8f, handleFill);
        canvas.drawCircle(x, cy, r * 0.8f, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (bar.width() > 0) {
                    setValue((event.getX() - bar.left) / bar.width());
                    if (valueListener != null) {
                        valueListener.onValueChanged(this, value,
                                event.getActionMasked() == MotionEvent.ACTION_UP);
                    }
                }
                return true;
        }
        return true;
    }
}
