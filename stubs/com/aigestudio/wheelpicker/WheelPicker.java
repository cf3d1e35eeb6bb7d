/*
 * Stand-in for aigestudio WheelPicker: a vertical wheel list that draws its data items around a
 * centre line, scrolls and flings under touch, snaps to the nearest item and reports scrolling and
 * the selected position through OnWheelChangeListener.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {

    public interface OnWheelChangeListener {
        void onWheelScrolled(int offset);

        void onWheelSelected(int position);

        void onWheelScrollStateChanged(int state);
    }

    private static final int STATE_IDLE = 0;
    private static final int STATE_DRAGGING = 1;
    private static final int STATE_SCROLLING = 2;
    /**
     * Fixed at seven here; the library's WheelPicker defaults to seven visible items but lets
     * setVisibleItemCount or the wheel_visible_item_count attribute change that.
     */
    private static final int VISIBLE_ITEMS = 7;

    private final List<Object> data = new ArrayList<>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFling;
    private final int maxFling;
    private OnWheelChangeListener listener;
    private VelocityTracker velocityTracker;

    private int itemHeight;
    private int scrollOffset; // pixels from item 0 to the centre line
    private int selected;
    private int state = STATE_IDLE;
    private float lastY;
    private float downY;
    private boolean dragging;
    private int textColor;
    private int selectedTextColor;

    public WheelPicker(Context context) {
        this(context, null);
    }

    /**
     * None of the library's wheel_* XML attributes are read. The text size comes from a fixed
     * 18sp, the colours from the theme's textColorPrimary, and the item height from the text size.
     */
    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        itemHeight = (int) (textSize * 2.2f);
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        selectedTextColor = a.getColor(0, Color.DKGRAY);
        a.recycle();
        textColor = (selectedTextColor & 0x00FFFFFF) | 0x99000000;
        linePaint.setColor(selectedTextColor);
        linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
    }

    /**
     * A null list just empties the wheel here, where the library's setData throws a
     * NullPointerException.
     */
    public void setData(List<?> list) {
        data.clear();
        if (list != null) data.addAll(list);
        scroller.forceFinished(true);
        selected = clamp(selected);
        scrollOffset = selected * itemHeight;
        requestLayout();
        invalidate();
    }

    /** Moves to the position without animation; a position outside the data is clamped. */
    public void setSelectedItemPosition(int position) {
        scroller.forceFinished(true);
        selected = clamp(position);
        scrollOffset = selected * itemHeight;
        invalidate();
    }

    public void setOnWheelChangeListener(OnWheelChangeListener listener) {
        this.listener = listener;
    }

    private int clamp(int position) {
        if (data.isEmpty()) return 0;
        return Math.max(0, Math.min(data.size() - 1, position));
    }

    private int maxOffset() {
        return Math.max(0, (data.size() - 1) * itemHeight);
    }

    private void setState(int newState) {
        if (state == newState) return;
        state = newState;
        if (listener != null) listener.onWheelScrollStateChanged(newState);
    }

    private void scrollTo(int offset) {
        offset = Math.max(0, Math.min(maxOffset(), offset));
        if (offset == scrollOffset) return;
        scrollOffset = offset;
        if (listener != null) listener.onWheelScrolled(offset);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float widest = 0;
        for (Object o : data) widest = Math.max(widest, textPaint.measureText(String.valueOf(o)));
        int w = (int) widest + getPaddingLeft() + getPaddingRight() + itemHeight;
        int h = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int top = getPaddingTop();
        int bottom = getHeight() - getPaddingBottom();
        float centerY = (top + bottom) / 2f;
        float centerX = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        float half = (bottom - top) / 2f;
        canvas.save();
        canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), bottom);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baselineShift = -(fm.ascent + fm.descent) / 2f;
        int first = Math.max(0, (scrollOffset - (int) half) / itemHeight - 1);
        int last = Math.min(data.size() - 1, (scrollOffset + (int) half) / itemHeight + 1);
        int current = clamp(Math.round(scrollOffset / (float) itemHeight));
        for (int i = first; i <= last; i++) {
            float y = centerY + i * itemHeight - scrollOffset;
            float distance = Math.min(1f, Math.abs(y - centerY) / Math.max(1f, half));
            textPaint.setColor(i == current ? selectedTextColor : textColor);
            textPaint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            canvas.drawText(String.valueOf(data.get(i)), centerX, y + baselineShift, textPaint);
        }
        canvas.restore();
        float lineTop = centerY - itemHeight / 2f;
        float lineBottom = centerY + itemHeight / 2f;
        canvas.drawLine(getPaddingLeft(), lineTop, getWidth() - getPaddingRight(), lineTop, linePaint);
        canvas.drawLine(getPaddingLeft(), lineBottom, getWidth() - getPaddingRight(), lineBottom, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                scroller.forceFinished(true);
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = event.getY();
                if (!dragging && Math.abs(y - downY) > touchSlop) {
                    dragging = true;
                    setState(STATE_DRAGGING);
                }
                if (dragging) scrollTo(scrollOffset + (int) (lastY - y));
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_UP: {
                velocityTracker.computeCurrentVelocity(1000, maxFling);
                int vy = (int) velocityTracker.getYVelocity();
                if (!dragging) {
                    // A tap on an item above or below the centre moves to that item.
                    float centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
                    int steps = Math.round((event.getY() - centerY) / itemHeight);
                    settleTo(clamp(Math.round(scrollOffset / (float) itemHeight) + steps));
                } else if (Math.abs(vy) > minFling) {
                    setState(STATE_SCROLLING);
                    scroller.fling(0, scrollOffset, 0, -vy, 0, 0, 0, maxOffset());
                    // Bend the fling so it stops exactly on an item.
                    int end = Math.round(scroller.getFinalY() / (float) itemHeight) * itemHeight;
                    scroller.setFinalY(Math.max(0, Math.min(maxOffset(), end)));
                    postInvalidateOnAnimation();
                } else {
                    settleTo(Math.round(scrollOffset / (float) itemHeight));
                }
                recycleTracker();
                dragging = false;
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                recycleTracker();
                dragging = false;
                settleTo(Math.round(scrollOffset / (float) itemHeight));
                return true;
        }
        return true;
    }

    private void recycleTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    private void settleTo(int position) {
        position = clamp(position);
        int target = position * itemHeight;
        setState(STATE_SCROLLING);
        if (target == scrollOffset) {
            onSettled();
            return;
        }
        scroller.startScroll(0, scrollOffset, 0, target - scrollOffset, 250);
        postInvalidateOnAnimation();
    }

    private void onSettled() {
        selected = clamp(Math.round(scrollOffset / (float) itemHeight));
        setState(STATE_IDLE);
        if (listener != null && !data.isEmpty()) listener.onWheelSelected(selected);
    }

    @Override
    public void computeScroll() {
        if (state != STATE_SCROLLING) return;
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrY());
            postInvalidateOnAnimation();
        } else {
            scrollTo(scroller.getFinalY());
            onSettled();
        }
    }
}
