/*
 * Binds each PluginInfo to a preview cell. The cell shows the plugin's preview image and shows the
 * lock layer only when the plugin is not unlocked. The applied icon is always hidden, and convert
 * just delegates to bindItem.
 */
package com.ss.arison.tutorial

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.arison.AppResources
import com.ss.arison.plugins.PluginInfo

class PluginPreviewAdapter(layoutResId: Int) : BaseQuickAdapter<PluginInfo, BaseViewHolder>(layoutResId) {
    protected fun bindItem(helper: BaseViewHolder, item: PluginInfo) {
        helper.setVisible(AppResources.IdRes.layer_locked, !item.isUnlocked)
        helper.setImageResource(AppResources.IdRes.preview_image, item.previewRes)

        helper.setVisible(AppResources.IdRes.ic_applied, false)
    }

    override fun convert(holder: BaseViewHolder, item: PluginInfo) {
        bindItem(holder, item)
    }

}
