/* Stand-in for flask ColorPicker's slider.AlphaSlider: a bar from transparent to the opaque colour, over a checker, that sets the alpha. */
package com.flask.colorpicker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * Unlike the library's AlphaSlider, setColor here does not take value from the colour's alpha, so
 * the handle keeps its old position.
 */
public class AlphaSlider extends ColorSlider {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint checker = new Paint();

    public AlphaSlider(Context context) {
        this(context, null);
    }

    public AlphaSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        checker.setColor(Color.LTGRAY);
    }

    @Override
    protected void drawBar(Canvas canvas, RectF bar) {
        canvas.drawRect(bar, paint(Color.WHITE));
        float cell = bar.height() / 2f;
        if (cell > 0) {
            int col = 0;
            for (float x = bar.left; x < bar.right; x += cell, col++) {
                float right = Math.min(bar.right, x + cell);
                float top = (col % 2 == 0) ? bar.top : bar.top + cell;
                canvas.drawRect(x, top, right, top + cell, checker);
            }
        }
        int opaque = color | 0xFF000000;
        paint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, opaque & 0x00FFFFFF, opaque,
                Shader.TileMode.CLAMP));
        canvas.drawRect(bar, paint);
        paint.setShader(null);
    }

    private Paint paint(int c) {
        paint.setShader(null);
        paint.setColor(c);
        return paint;
    }

    @Override
    protected int handleColor() {
        return (Math.round(value * 255) << 24) | (color & 0x00FFFFFF);
    }
}
