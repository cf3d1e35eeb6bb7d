/* Stand-in for MultiPicker's api.ImagePicker: the device image picker, answering to request code Picker.PICK_IMAGE_DEVICE. */
package com.kbeanie.multipicker.api;

import android.app.Activity;

import com.kbeanie.multipicker.core.ImagePickerImpl;

public class ImagePicker extends ImagePickerImpl {
    public ImagePicker(Activity activity) {
        super(activity, Picker.PICK_IMAGE_DEVICE);
    }
}
