/*
 * Binds each PluginInfo to a cell that shows its preview resource. An applied mark appears when
 * the plugin's package name is in the installed list.
 */
package com.ss.berris.configs

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.a2is.aron.R
import com.ss.arison.plugins.PluginInfo

class PluginAdapter(private val installed: List<String>, layoutId: Int) : BaseQuickAdapter<PluginInfo, BaseViewHolder>(layoutId) {

    protected fun bindPlugin(baseViewHolder: BaseViewHolder, item: PluginInfo) {
        // The locked layer is hidden on every bind, so no cell from this adapter shows it.
        baseViewHolder.setVisible(R.id.layer_locked, false)
        baseViewHolder.setImageResource(R.id.preview_image, item.previewRes)
        baseViewHolder.setVisible(R.id.ic_applied, installed.contains(item.packageName))
    }

    public override fun convert(baseViewHolder: BaseViewHolder, item: PluginInfo) {
        bindPlugin(baseViewHolder, item)
    }


}
