/*
 * Binds each package name in data to a row showing the app's label, its icon, and a tick or an
 * empty box depending on whether the name appears in checkedPackages.
 */
package com.ss.berris.configs

import android.content.pm.PackageManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.a2is.aron.R

class AppListAdapter(private val manager: PackageManager, private val checkedPackages: List<String>, val packages: ArrayList<String>, layoutId: Int, data: List<String>) : BaseQuickAdapter<String, BaseViewHolder>(layoutId, data) {

    protected fun bindPackage(baseViewHolder: BaseViewHolder, item: String) {
        // getApplicationInfo throws PackageManager.NameNotFoundException for a package that is not
        // installed, so every item must name an installed package.
        baseViewHolder.setText(R.id.notification_item_label, manager.getApplicationLabel(manager.getApplicationInfo(item, 0)))
        baseViewHolder.setImageDrawable(R.id.notification_item_icon, manager.getApplicationIcon(item))
        baseViewHolder.setImageResource(R.id.notification_item_cb, if (checkedPackages.contains(item)) R.drawable.ic_tick else R.drawable.ic_white_unticked)

    }

    public override fun convert(baseViewHolder: BaseViewHolder, item: String) {
        bindPackage(baseViewHolder, item)
    }


}
