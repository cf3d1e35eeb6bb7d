/* Stand-in for flask ColorPicker's slider.LightnessSlider: a bar from black to the colour at full brightness that sets the brightness. */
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
 * Unlike the library's LightnessSlider, setColor here does not take value from the colour's
 * lightness; the handle stays where it was.
 */
public class LightnessSlider extends ColorSlider {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = new float[3];

    public LightnessSlider(Context context) {
        this(context, null);
    }

    public LightnessSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int fullBright() {
        Color.colorToHSV(color, hsv);
        hsv[2] = 1f;
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void drawBar(Canvas canvas, RectF bar) {
        paint.setShader(new LinearGradient(bar.left, 0, bar.right, 0, Color.BLACK, fullBright(),
                Shader.TileMode.CLAMP));
        canvas.drawRect(bar, paint);
    }

    @Override
    protected int handleColor() {
        Color.colorToHSV(color, hsv);
        hsv[2] = value;
        return Color.HSVToColor(hsv);
    }
}
