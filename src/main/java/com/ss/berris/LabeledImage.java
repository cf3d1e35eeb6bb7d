/*
 * Contract for an item that exposes a text label and an ImageView icon.
 */
package com.ss.berris;

import android.widget.ImageView;

public interface LabeledImage {
    String getLabel();

    ImageView getIconView();
}
