/*
 * A text view that paints its own background before the text: a filled, slate-coloured rounded
 * rectangle, plus connector lines at the left edge chosen by the type field. Sizes are fixed in
 * the constructor from dp values, so onDraw only reads the view's current width and height. For
 * NONE, no switch case matches and only the rectangle is drawn.
 */
package com.ss.arison.result.vertical;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ss.aris.open.results.IResultTextView;

public class FutureTextView extends AppCompatTextView {

    /**
     * The four sizes below are pixel values set once from dp in the constructor.
     */
    private float padding;
    private float lineWidth;
    private float topInset;
    private float leftInset;
    /**
     * One paint serves the lines and the rectangle; each branch sets its stroke width before
     * drawing.
     */
    private Paint paint = new Paint();
    private RectF bounds = new RectF();
    private float cornerRadius = 10;

    private IResultTextView.Type type = IResultTextView.Type.NONE;

    public FutureTextView(Context context, AttributeSet set) {
        super(context, set);
        paint.setColor(Color.parseColor("#5F8B98"));
        paint.setStyle(Paint.Style.FILL);

        padding = dpToPx(1);
        lineWidth = dpToPx(2);
        topInset = dpToPx(4);
        leftInset = topInset;
    }

    /**
     * Adding 0.5 does not round here, because the result stays a float; at density 2, dpToPx(1) is
     * 2.5.
     */
    private float dpToPx(float dp) {
        return (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With density 2 and a width of 300, left and top become (int) 11.0 = 11 and right becomes
        // (int) 295.0 = 295.
        int left = (int) (leftInset + padding);
        int top = (int) (topInset + padding);
        int right = (int) (getWidth() - padding * 2);
        int bottom = (int) (getHeight() - padding);
        bounds.left = left;
        bounds.top = top;
        bounds.right = right;
        bounds.bottom = bottom;

        // Every case draws a horizontal stub from x = lineWidth into the left inset at mid-height,
        // then a vertical line that covers the lower half (INPUT), the upper half (OUTPUT) or the
        // full height (BOTH).
        switch (type) {
            case INPUT:
                paint.setStrokeWidth(lineWidth);
                canvas.drawLine(lineWidth, getHeight() / 2, lineWidth + leftInset, getHeight() / 2, paint);
                canvas.drawLine(lineWidth, getHeight() / 2, lineWidth, getHeight(), paint);
                break;
            case OUTPUT:
                paint.setStrokeWidth(lineWidth);
                canvas.drawLine(lineWidth, getHeight() / 2, lineWidth + leftInset, getHeight() / 2, paint);
                canvas.drawLine(lineWidth, 0, lineWidth, getHeight() / 2, paint);
                break;
            case BOTH:
                paint.setStrokeWidth(lineWidth);
                canvas.drawLine(lineWidth, getHeight() / 2, lineWidth + leftInset, getHeight() / 2, paint);
                canvas.drawLine(lineWidth, 0, lineWidth, getHeight(), paint);
                break;
        }

        paint.setStrokeWidth(padding);
        canvas.drawRoundRect(bounds, padding, padding, paint);
        // The super call comes last so the text is drawn over the background.
        super.onDraw(canvas);
    }
}
