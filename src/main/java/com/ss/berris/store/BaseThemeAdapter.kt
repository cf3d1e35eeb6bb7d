package com.ss.berris.store

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * The adapter of a store list: the rows of the store items, one of which may be selected (the one
 * whose detail page is open). Subclasses draw the selection in convert, from isSelected.
 */
abstract class BaseThemeAdapter<T : StoreItem, K : BaseViewHolder>(layoutResId: Int, data: List<T>?) :
    BaseQuickAdapter<T, K>(layoutResId, data?.toMutableList() ?: ArrayList()) {

    /** The position of the selected row, -1 for none. */
    var selectedPosition = -1
        private set

    fun isSelected(position: Int): Boolean = position == selectedPosition

    fun selectItem(position: Int) {
        val old = selectedPosition
        selectedPosition = position
        if (old in 0 until itemCount) notifyItemChanged(old)
        if (position in 0 until itemCount) notifyItemChanged(position)
    }

    fun clearSelection() {
        selectItem(-1)
    }
}
