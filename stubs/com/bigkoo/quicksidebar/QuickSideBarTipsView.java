/*
 * Stand-in for QuickSideBar's QuickSideBarTipsView: a bubble that shows the current letter at the
 * given vertical position, meant to sit beside a QuickSideBarView with the same height.
 */
package com.bigkoo.quicksidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class QuickSideBarTipsView extends View {
    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private String text;
    private float centerY = -1;

    public QuickSideBarTipsView(Context context) {
        this(context, null);
    }

    public QuickSideBarTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Bubble size and colours are fixed here; this stub does not read the library's XML
        // attributes for them.
        float density = getResources().getDisplayMetrics().density;
        radius = 28 * density;
        bubblePaint.setColor(0xCC333333);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(radius);
    }

    /** Shows letter in the bubble centred at y (the letter's y in the side bar). */
    public void setText(String letter, int position, float y) {
        text = letter;
        centerY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (text == null) return;
        float cx = getWidth() - getPaddingRight() - radius;
        if (cx < radius) cx = getWidth() / 2f;
        float cy = Math.max(radius, Math.min(getHeight() - radius, centerY));
        canvas.drawCircle(cx, cy, radius, bubblePaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
