/* Stand-in for flask ColorPicker's builder.ColorPickerClickListener: the dialog button listener that receives the picked colour. */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {
    void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors);
}
