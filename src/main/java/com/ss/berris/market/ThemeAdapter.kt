/*
 * Binds a list of Theme2 items to fixed-height rows, loading each theme's preview URL into the
 * row's screenshot ImageView, with a placeholder drawable shown until the image arrives.
 */
package com.ss.berris.market

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.berries.R
import com.ss.berris.themes.Theme2
import com.ss.common.WrapImageLoader

class ThemeAdapter(data: List<Theme2>) : BaseQuickAdapter<Theme2, BaseViewHolder>(R.layout.item_theme_fixed_height, data) {

    override fun convert(helper: BaseViewHolder, item: Theme2) {
        WrapImageLoader.getInstance().displayImage(item.previewUrl, com.ss.arison.R.drawable.theme_placeholder, helper.getView<ImageView>(com.ss.a2is.aron.R.id.screenshot))
    }
}
