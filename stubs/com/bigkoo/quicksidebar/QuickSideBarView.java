/*
 * Stand-in for QuickSideBar's QuickSideBarView: a narrow vertical bar of letters (A-Z by default)
 * that highlights and reports the letter under the finger while it is touched.
 */
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener;

import java.util.ArrayList;
import java.util.List;

public class QuickSideBarView extends View {
    private final List<String> letters = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private int textColor;
    private int chosenColor;
    private int chosen = -1;
    private OnQuickSideBarTouchListener listener;

    public QuickSideBarView(Context context) {
        this(context, null);
    }

    public QuickSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (char c = 'A'; c <= 'Z'; c++) letters.add(String.valueOf(c));
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics());
        // The colours come from the theme's secondary text and accent colours, and attrs is
        // ignored, whereas the library reads its own XML attributes for the text colours, sizes
        // and item height.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary,
                android.R.attr.colorAccent});
        textColor = a.getColor(0, Color.GRAY);
        chosenColor = a.getColor(1, Color.WHITE);
        a.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setLetters(List<String> letters) {
        this.letters.clear();
        if (letters != null) this.letters.addAll(letters);
        chosen = -1;
        invalidate();
    }

    public void setOnQuickSideBarTouchListener(OnQuickSideBarTouchListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (letters.isEmpty()) return h;
        // Letters keep a readable spacing and are centred when the bar is taller than they need.
        return Math.min(h / (float) letters.size(), textSize * 1.8f);
    }

    private float firstTop() {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return getPaddingTop() + (h - itemHeight() * letters.size()) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (textSize * 2f) + getPaddingLeft() + getPaddingRight();
        int h = (int) (textSize * 1.8f * letters.size()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (letters.isEmpty()) return;
        float item = itemHeight();
        float top = firstTop();
        float cx = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
        paint.setTextSize(Math.min(textSize, item * 0.8f));
        Paint.FontMetrics fm = paint.getFontMetrics();
        float shift = -(fm.ascent + fm.descent) / 2f;
        for (int i = 0; i < letters.size(); i++) {
            boolean isChosen = i == chosen;
            paint.setColor(isChosen ? chosenColor : textColor);
            paint.setFakeBoldText(isChosen);
            canvas.drawText(letters.get(i), cx, top + item * (i + 0.5f) + shift, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters.isEmpty()) return false;
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onLetterTouching(true);
                // fall through to pick the letter under the finger
            case MotionEvent.ACTION_MOVE: {
                float item = itemHeight();
                int index = (int) Math.floor((event.getY() - firstTop()) / item);
                index = Math.max(0, Math.min(letters.size() - 1, index));
                if (index != chosen) {
                    chosen = index;
                    invalidate();
                    if (listener != null) {
                        listener.onLetterChanged(letters.get(index), index,
                                firstTop() + item * (index + 0.5f));
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                chosen = -1;
                invalidate();
                if (listener != null) listener.onLetterTouching(false);
                return true;
        }
        return true;
    }
}
