/*
 * A single entry point through which the host hands a push message, with its image, position and
 * click handler, to the launcher.
 */
package indi.shinado.piping.bridge;

import android.graphics.Bitmap;
import android.view.View;

/**
 * A launcher that shows push messages received by its host.
 */
public interface IPushNotification {
    void displayNotification(String title, String body, String linkUrl, int position, Bitmap largeImage, View.OnClickListener onClickListener);
}
