/*
 * Shows a loaded bitmap as a folder item's icon, passed through BitmapUtils.cropCenter with the
 * bitmap's width as both sizes; null bitmaps and failures change nothing.
 */
package com.ss.arison.dock

import android.graphics.Bitmap
import com.ss.aris.open.icons.FolderItemLayout
import com.ss.common.WrapImageLoader
import com.ss.namecard.BitmapUtils

class IconLoadCallback internal constructor(private val layout: FolderItemLayout) : WrapImageLoader.OnImageLoadCallback {
    override fun onImageLoaded(bitmap: Bitmap?) {
        bitmap?.let {
            layout.iconView.setImageBitmap(BitmapUtils.cropCenter(bitmap, bitmap.width, bitmap.width, 0F, 0F, 0))
        }
    }

    override fun onFailed() {

    }
}
