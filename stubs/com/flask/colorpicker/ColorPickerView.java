/*
 * Stand-in for flask ColorPicker's ColorPickerView: a colour wheel (hue around, saturation outwards)
 * drawn on a canvas, with optional lightness and alpha sliders; a tap or drag picks a colour and the
 * listeners are told the picked colour when the finger lifts.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.ColorSlider;
import com.flask.colorpicker.slider.LightnessSlider;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {
    private static final int[] HUES = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.RED};

    private final List<OnColorChangedListener> listeners = new ArrayList<>();
    private final Paint huePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint satPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint darkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float hue;
    private float saturation;
    private float lightness = 1f;
    private float alpha = 1f;
    private AlphaSlider alphaSlider;
    private LightnessSlider lightnessSlider;
    private float shaderCx = -1, shaderCy = -1, shaderR = -1;

    private final ColorSlider.OnValueChangedListener sliderListener = new ColorSlider.OnValueChangedListener() {
        @Override
        public void onValueChanged(ColorSlider slider, float value, boolean finished) {
            if (slider == lightnessSlider) lightness = value;
            else if (slider == alphaSlider) alpha = value;
            syncSliders();
            invalidate();
            if (finished) notifyListeners();
        }
    };

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        darkPaint.setColor(Color.BLACK);
        markerStroke.setStyle(Paint.Style.STROKE);
        markerStroke.setColor(Color.WHITE);
        markerStroke.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setInitialColor(Color.WHITE);
    }

    public void setAlphaSlider(AlphaSlider slider) {
        alphaSlider = slider;
        if (slider != null) {
            slider.setOnValueChangedListener(sliderListener);
            syncSliders();
        }
    }

    public void setLightnessSlider(LightnessSlider slider) {
        lightnessSlider = slider;
        if (slider != null) {
            slider.setOnValueChangedListener(sliderListener);
            syncSliders();
        }
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        if (listener != null) listeners.add(listener);
    }

    /** Shows color as the current choice, without telling the listeners. */
    public void setInitialColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        saturation = hsv[1];
        lightness = hsv[2];
        alpha = Color.alpha(color) / 255f;
        syncSliders();
        invalidate();
    }

    public int getSelectedColor() {
        return Color.HSVToColor(Math.round(alpha * 255), new float[]{hue, saturation, lightness});
    }

    private void syncSliders() {
        int opaque = Color.HSVToColor(new float[]{hue, saturation, lightness});
        if (lightnessSlider != null) {
            lightnessSlider.setColor(opaque);
            lightnessSlider.setValue(lightness);
        }
        if (alphaSlider != null) {
            alphaSlider.setColor(opaque);
            alphaSlider.setValue(alpha);
        }
    }

    private void notifyListeners() {
        int color = getSelectedColor();
        for (OnColorChangedListener l : new ArrayList<>(listeners)) l.onColorChanged(color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) size = h;
        else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) size = w;
        else size = Math.min(w, h);
        if (size == 0) size = (int) (240 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    private float radius() {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(w, h) / 2f;
    }

    private float cx() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float cy() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        if (r <= 0) return;
        float cx = cx(), cy = cy();
        if (cx != shaderCx || cy != shaderCy || r != shaderR) {
            shaderCx = cx;
            shaderCy = cy;
            shaderR = r;
            huePaint.setShader(new SweepGradient(cx, cy, HUES, null));
            satPaint.setShader(new RadialGradient(cx, cy, r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        }
        // Draws a continuous gradient wheel; the library renders a pattern of small colour circles
        // and snaps the pick to the nearest one.
        canvas.drawCircle(cx, cy, r, huePaint);
        canvas.drawCircle(cx, cy, r, satPaint);
        darkPaint.setAlpha(Math.round((1f - lightness) * 255));
        canvas.drawCircle(cx, cy, r, darkPaint);

        double angle = Math.toRadians(hue);
        float mx = cx + (float) Math.cos(angle) * saturation * r;
        float my = cy + (float) Math.sin(angle) * saturation * r;
        float markerR = Math.max(6f, r * 0.06f);
        markerFill.setColor(getSelectedColor() | 0xFF000000);
        canvas.drawCircle(mx, my, markerR, markerFill);
        markerStroke.setColor(lightness > 0.5f ? Color.DKGRAY : Color.WHITE);
        canvas.drawCircle(mx, my, markerR, markerStroke);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP: {
                float r = radius();
                if (r <= 0) return true;
                float dx = event.getX() - cx();
                float dy = event.getY() - cy();
                // Screen y grows downwards, so the angle runs clockwise like the sweep gradient.
                hue = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360.0) % 360.0);
                // Saturation follows the finger continuously, clamped at the rim, rather than
                // snapping to a drawn circle.
                saturation = Math.min(1f, (float) Math.sqrt(dx * dx + dy * dy) / r);
                syncSliders();
                invalidate();
                if (event.getActionMasked() == MotionEvent.ACTION_UP) notifyListeners();
                return true;
            }
        }
        return true;
    }
}
