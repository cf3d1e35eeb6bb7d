/*
 * Draws grid lines every 16 dp inside a one-dp frame, with both colours derived from a single
 * boundary colour.
 */
package com.ss.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.graphics.ColorUtils;

/**
 * A square grid of thin lines inside a boundary frame, as behind a radar screen.
 */
public class GridLineView extends View {

    private final Paint boundaryPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float cellSize;

    public GridLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2, a cell is 32 px.
        cellSize = 16f * density;
        boundaryPaint.setStyle(Paint.Style.STROKE);
        boundaryPaint.setStrokeWidth(density);
        gridPaint.setStyle(Paint.Style.STROKE);
        // Half the frame width but never under 1 px, so the lines stay visible on low densities.
        gridPaint.setStrokeWidth(Math.max(1f, density / 2f));
        // The default frame alpha of 72 gives the grid lines alpha 36.
        setBoundaryColor(ColorUtils.setAlphaComponent(Color.WHITE, 72));
    }

    /**
     * The frame takes the colour as given; the inner lines use it at half its alpha.
     */
    public void setBoundaryColor(int color) {
        boundaryPaint.setColor(color);
        // Integer halving: alpha 255 gives 127.
        gridPaint.setColor(ColorUtils.setAlphaComponent(color, Color.alpha(color) / 2));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        if (w <= 0 || h <= 0) return;
        // Starting at cellSize and stopping before the edge leaves the outermost lines to the
        // frame.
        for (float x = cellSize; x < w; x += cellSize) {
            canvas.drawLine(x, 0, x, h, gridPaint);
        }
        for (float y = cellSize; y < h; y += cellSize) {
            canvas.drawLine(0, y, w, y, gridPaint);
        }
        // Insetting by half the stroke keeps the whole frame stroke inside the view, so half of it
        // is not clipped.
        float half = boundaryPaint.getStrokeWidth() / 2f;
        canvas.drawRect(half, half, w - half, h - half, boundaryPaint);
    }
}
