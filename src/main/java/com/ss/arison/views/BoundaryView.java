/*
 * A plain view whose only drawing is a rectangular border around its full size, 1.5dp wide. The
 * colour comes from the bColor attribute and defaults to red, and setBoundaryColor can replace it.
 */
package com.ss.arison.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ss.arison.AppResources;

import indi.shinado.piping.utils.DisplayUtil;

public class BoundaryView extends View {

    private Paint borderPaint;
    private RectF boundsRect = new RectF();
    private float cornerRadius;

    public BoundaryView(Context context,
                   @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, AppResources.Styleable.BoundaryView, 0, 0);
        int borderColor;
        try {
            // Reading happens inside try so that recycle runs in finally on every path.
            borderColor = ta.getColor(AppResources.Styleable.BoundaryView_bColor, Color.RED);
        } finally {
            ta.recycle();
        }

        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        float stroke = DisplayUtil.dip2px(context, 1.5f);
        // Multiplying by zero gives a radius of zero, so the corners are square.
        cornerRadius = stroke * 0;
        borderPaint.setStrokeWidth(stroke);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // View's own onDraw draws nothing, so the border is all that appears.
        super.onDraw(canvas);

        // A near-zero stroke width means no border is drawn.
        if(Math.abs(borderPaint.getStrokeWidth()) < 0.01f) return;

        boundsRect.left = 0;
        boundsRect.top = 0;
        boundsRect.right = getWidth();
        boundsRect.bottom = getHeight();

        // The rectangle spans 0..width and 0..height, and the stroke is centred on those edges.
        canvas.drawRoundRect(boundsRect, cornerRadius, cornerRadius, borderPaint);
    }

    public void setBoundaryColor(int color){
        borderPaint.setColor(color);
        invalidate();
    }
}
