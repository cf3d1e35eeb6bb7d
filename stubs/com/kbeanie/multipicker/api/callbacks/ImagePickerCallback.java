/* Stand-in for MultiPicker's api.callbacks.ImagePickerCallback: receives the chosen images, or why picking failed. */
package com.kbeanie.multipicker.api.callbacks;

import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.util.List;

public interface ImagePickerCallback {
    void onImagesChosen(List<ChosenImage> images);

    void onError(String message);
}
