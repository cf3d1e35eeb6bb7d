/* Stand-in for MultiPicker's api.entity.ChosenImage: a picked image, copied into the app's cache; its original path is that copy. */
package com.kbeanie.multipicker.api.entity;

public class ChosenImage {
    private final String originalPath;

    public ChosenImage(String originalPath) {
        this.originalPath = originalPath;
    }

    /** Absolute path of the local file holding the image. */
    public String getOriginalPath() {
        return originalPath;
    }
}
