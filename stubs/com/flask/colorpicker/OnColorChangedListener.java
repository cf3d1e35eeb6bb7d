/* Stand-in for flask ColorPicker's OnColorChangedListener: told the colour the user has just picked. */
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
