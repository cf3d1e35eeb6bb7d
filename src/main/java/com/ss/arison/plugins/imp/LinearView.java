/*
 * Draws a connector shape in one shared paint: a box at each end of the view, each as wide as the
 * view is tall, joined by a horizontal line through the middle. Both stroke widths are fixed at
 * 1dp when the view is built, and setColor recolours the paint and redraws.
 */
package com.ss.arison.plugins.imp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.chad.library.adapter.base.util.DisplayUtil;

public final class LinearView extends View {

    private final Paint paint = new Paint();
    private final float strokeWidth;
    private final float lineStrokeWidth;

    public LinearView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        strokeWidth = DisplayUtil.dip2px(context, 1f);
        lineStrokeWidth = DisplayUtil.dip2px(context, 1f);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The left box runs from strokeWidth to the height and is inset by strokeWidth at top and
        // bottom. For example, width 300, height 40 and stroke 3 give a left box from 3 to 40, a
        // line from 40 to 260 at y 20, and a right box from 260 to 297.
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRect(strokeWidth, strokeWidth, getHeight(), getHeight() - strokeWidth, paint);
        float startLineX = getHeight();
        float stopLineX = getWidth() - getHeight();
        float y = getHeight() / 2f;
        paint.setStrokeWidth(lineStrokeWidth);
        canvas.drawLine(startLineX, y, stopLineX, y, paint);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawRect(getWidth() - getHeight(), strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth, paint);
    }

    public final void setColor(int color){
        paint.setColor(color);
        invalidate();
    }
}
