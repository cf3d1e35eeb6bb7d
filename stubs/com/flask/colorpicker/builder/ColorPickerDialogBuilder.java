/*
 * Stand-in for flask ColorPicker's builder.ColorPickerDialogBuilder: builds an AlertDialog holding a
 * ColorPickerView and a LightnessSlider; the positive button hands the picked colour to its
 * ColorPickerClickListener.
 */
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;
import com.flask.colorpicker.slider.LightnessSlider;

public class ColorPickerDialogBuilder {
    private final Context context;
    private final AlertDialog.Builder builder;
    private final ColorPickerView pickerView;
    private final LightnessSlider lightnessSlider;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        pickerView = new ColorPickerView(context);
        lightnessSlider = new LightnessSlider(context);
        pickerView.setLightnessSlider(lightnessSlider);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        pickerView.setInitialColor(color);
        return this;
    }

    public ColorPickerDialogBuilder setOnColorChangedListener(OnColorChangedListener listener) {
        pickerView.addOnColorChangedListener(listener);
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int textRes, ColorPickerClickListener listener) {
        return setPositiveButton(context.getText(textRes), listener);
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int color = pickerView.getSelectedColor();
                // The third argument holds only the picked colour, while the library's builder
                // passes every colour the picker holds there.
                if (listener != null) listener.onClick(dialog, color, new Integer[]{color});
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textRes, listener);
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, 0);
        layout.addView(pickerView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout.LayoutParams sliderParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sliderParams.topMargin = pad;
        layout.addView(lightnessSlider, sliderParams);
        builder.setView(layout);
        return builder.create();
    }
}
