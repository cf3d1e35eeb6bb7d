/*
 * A Runnable that loads the image at url through WrapImageLoader and, on success, passes it with
 * the coordinates, label and callback to onLocationImageLoaded. A null bitmap or a load failure
 * runs callback directly and reports a distinct failure tag, so the caller continues either way.
 */
package indi.shinado.piping.pipes.impl.action.mylocation

import android.graphics.Bitmap
import com.ss.common.WrapImageLoader

internal class ImageLoadTask(private val locationView: MyLocationView,
                                 private val url: String, private val latitude: Double,
                                 private val longitude: Double, private val label: String,
                                 private val callback: () -> Unit) : Runnable {

    override fun run() {
        WrapImageLoader.getInstance().loadImage(url, object : WrapImageLoader.OnImageLoadCallback {
            override fun onImageLoaded(bitmap: Bitmap?) {

                if (bitmap != null)
                    locationView.onLocationImageLoaded(latitude, longitude, label, bitmap, callback)
                else {
                    // callback runs before report, so the flow moves on even without an image.
                    callback()
                    locationView.report("failed1")
                }
            }

            override fun onFailed() {
                callback()
                locationView.report("failed2")
            }
        })
    }
}
