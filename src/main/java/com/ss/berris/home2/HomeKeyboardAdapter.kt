/*
 * Adapter that fills each list row with the preview image of one keyboard item. The base adapter
 * receives the row layout id and data list and calls convert once per bound row.
 */
package com.ss.berris.home2

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.talsavia.piping.keyboard.KeyboardPreviewItem
import com.ss.a2is.aron.R

private class HomeKeyboardAdapter(
    private val keyboards: List<KeyboardPreviewItem>,
    layoutResId: Int,
    data: List<KeyboardPreviewItem>,
) : BaseQuickAdapter<KeyboardPreviewItem, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: KeyboardPreviewItem) {
        helper.setImageResource(R.id.keyboard_preview, item.getPreviewResId())
    }
}
