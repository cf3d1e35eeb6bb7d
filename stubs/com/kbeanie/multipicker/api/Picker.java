/* Stand-in for MultiPicker's api.Picker: the request codes its pickers start the system chooser with. */
package com.kbeanie.multipicker.api;

public final class Picker {
    /** Request code for picking an image from the device. */
    public static final int PICK_IMAGE_DEVICE = 3111;

    private Picker() {
    }
}
