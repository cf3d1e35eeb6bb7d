/*
 * Handles the theme query result. The first entry is the newest, because the query sorts updatedAt
 * descending, so its time becomes the stored last update. Every preview image is then preloaded.
 */
package com.ss.berris.home2

import android.graphics.Bitmap
import com.ss.berris.store.StorePrefs
import com.ss.berris.themes.Theme
import com.ss.common.WrapImageLoader
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject

class ThemeFoundCallback(private val prefs: StorePrefs): IFoundCallback {
    override fun found(list: List<ISObject>?) {
        if(list != null){
            var firstOne = true
            for(l in list){
                if(firstOne) {
                    prefs.lastUpdateTime = l.getDate("updatedAt").time
                    firstOne = false
                }
                val t = Theme(l)
                val url = t.previewUrl
                WrapImageLoader.getInstance().loadImage(url, object : WrapImageLoader.OnImageLoadCallback{
                    override fun onFailed() {}

                    override fun onImageLoaded(bm: Bitmap) {
                        // Any single preview that loads marks the store as having a new theme.
                        prefs.hasNewTheme = true
                    }
                })
            }
        }
    }

    override fun onFailed() {}
}
