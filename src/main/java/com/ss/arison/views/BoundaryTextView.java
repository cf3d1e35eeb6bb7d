/*
 * A text view that draws a thin rectangular border on top of its text, in a colour read from the
 * bColor styled attribute, with green as the default. The colour can be changed later through
 * setBoundaryColor.
 */
package com.ss.arison.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.ss.arison.AppResources;

import indi.shinado.piping.utils.DisplayUtil;

public class BoundaryTextView extends AppCompatTextView {

    private Paint borderPaint;
    private RectF boundsRect = new RectF();
    private float cornerRadius;

    public BoundaryTextView(Context context,
                   @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, AppResources.Styleable.BoundaryView, 0, 0);
        int borderColor;
        try {
            // The TypedArray is recycled in finally, so it is released even if reading the colour
            // throws.
            borderColor = ta.getColor(AppResources.Styleable.BoundaryView_bColor, Color.GREEN);
        } finally {
            ta.recycle();
        }

        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        float stroke = DisplayUtil.dip2px(context, 1.5f);
        // The radius is always zero, so drawRoundRect draws square corners.
        cornerRadius = stroke * 0;
        borderPaint.setStrokeWidth(stroke);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The border is drawn after the text, so it sits on top.
        super.onDraw(canvas);

        // Skips drawing when the stroke is effectively zero.
        if(Math.abs(borderPaint.getStrokeWidth()) < 0.01f) return;

        boundsRect.left = 0;
        boundsRect.top = 0;
        // The stroke is centred on the view's edges, so only its inner half lies within the view.
        boundsRect.right = getWidth();
        boundsRect.bottom = getHeight();

        canvas.drawRoundRect(boundsRect, cornerRadius, cornerRadius, borderPaint);
    }

    public void setBoundaryColor(int color){
        borderPaint.setColor(color);
        // invalidate makes the new colour visible on the next draw.
        invalidate();
    }
}
