package com.ss.berris.store

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.activeandroid.query.Delete
import com.activeandroid.query.Select
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.a2is.aron.R
import com.ss.berris.themes.Theme
import com.ss.berris.themes.ThemePreviewFragment
import com.ss.common.WrapImageLoader
import indi.shinado.piping.saas.ISObject

/**
 * The themes list of the store: the themes stored on the device first, then those of the server
 * ("Theme2" records, newest first, page by page). A theme opens its page (ThemePreviewFragment)
 * over the list.
 */
class ThemeListFragment : BaseStoreFragment2<Theme>() {

    override fun toItem(obj: ISObject): Theme {
        val theme = Theme(obj)
        // one stored row per server theme: the server's copy takes the place of the stored one
        Delete().from(Theme::class.java).where("serverId = ?", theme.getServerId()).execute<Theme>()
        return theme
    }

    override fun createDetailFragment(it: Theme, view: View): BaseStoreFragment {
        return ThemePreviewFragment.newInstance(it)
    }

    override fun createAdapter(): BaseThemeAdapter<Theme, BaseViewHolder> {
        return object : BaseThemeAdapter<Theme, BaseViewHolder>(R.layout.item_theme_fixed_height, null) {
            override fun convert(helper: BaseViewHolder, item: Theme) {
                val preview = helper.getView<ImageView>(R.id.screenshot)
                WrapImageLoader.getInstance().displayImage(item.previewUrl, preview)
                // the theme whose page is open stands out
                helper.itemView.isSelected = isSelected(helper.adapterPosition)
                helper.itemView.alpha = if (selectedPosition < 0 || isSelected(helper.adapterPosition)) 1f else 0.6f
            }
        }
    }

    /** The next page of the stored themes that the list does not show yet. */
    override fun getItems(): List<Theme> {
        val shown = mAdapter.data
        val stored = Select().from(Theme::class.java).orderBy("lastUpdateTime DESC").execute<Theme>()
        return stored.filter { it.isValid() && !shown.contains(it) }.distinctBy { it.getServerId() }.take(getPageSize())
    }

    override fun getServerClassName(): String = "Theme2"

    override fun createLayoutManager(): RecyclerView.LayoutManager? {
        return GridLayoutManager(context, 3)
    }
}
