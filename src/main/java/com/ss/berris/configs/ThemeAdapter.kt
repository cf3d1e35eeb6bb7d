/*
 * Shows each Theme2's preview image through WrapImageLoader in the cell's screenshot view, passing
 * theme_placeholder along with the preview source.
 */
package com.ss.berris.configs

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.a2is.aron.R
import com.ss.berris.themes.Theme2
import com.ss.common.WrapImageLoader

class ThemeAdapter(val list: List<*>, layoutId: Int, data: List<Theme2>) : BaseQuickAdapter<Theme2, BaseViewHolder>(layoutId, data) {

    protected fun bindTheme(baseViewHolder: BaseViewHolder, item: Theme2) {
        WrapImageLoader.getInstance().displayImage(item.preview, R.drawable.theme_placeholder, baseViewHolder.getView<ImageView>(R.id.screenshot))
    }

    public override fun convert(baseViewHolder: BaseViewHolder, item: Theme2) {
        bindTheme(baseViewHolder, item)
    }
}
