/*
 * Shows the dock's pipes in a vertical side list next to the base dock. setDockPipes hands the
 * same list to both the base class and the side adapter. doCreate binds the RecyclerView and sets
 * its visibility from the stored side-folder flag, and later BoolPair events update that
 * visibility. The item whose parsed PRI id equals selectedIndex blinks until it is tapped.
 */
package com.ss.arison.dock

import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppConfig
import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.pri.PRI
import com.ss.arison.R
import com.ss.arison.configs.BoolPair

abstract class BaseSideFolderLauncher : BaseDockLauncher() {
    /**
     * Assigned in doCreate. openSetHomeHint, which both doCreate and onDockEnableChangeEvent
     * reach, reads it, so a BoolPair event must not arrive before doCreate.
     */
    lateinit var  sideFolderRecyclerView : RecyclerView

    /**
     * The adapter exists from construction, so setDockPipes can fill it before the RecyclerView is
     * attached.
     */
    private val sideFolderAdapter = object : BaseItemDraggableAdapter<Pipe, BaseViewHolder>(R.layout.item_folder_side_folder) {
        public override fun convert(holder: BaseViewHolder, item: Pipe) {
            bindPipeItem(holder, item)
        }

        protected fun bindPipeItem(helper: BaseViewHolder, pipe: Pipe) {
            // Pipes with a negative id are left unbound, and a recycled holder is cleared of
            // whatever it showed before.
            if (pipe.id < 0) {
                helper.itemView.clearAnimation()
                helper.itemView.setOnClickListener(null)
                helper.getView<TextView>(R.id.folder_label).text = ""
                return
            }

            val pri = PRI.parse(pipe.executable)
            // PRI.parse may yield null. A null id is never highlighted and never resets
            // selectedIndex.
            val id = pri?.id

            val view = helper.itemView

            val label = helper.getView<TextView>(R.id.folder_label)
            label.text = pipe.displayName.uppercase()
            label.setTextColor(themeTextColor)
            label.typeface = typeface

            if (id == null || selectedIndex != id) {
                view.clearAnimation()
            } else {
                // Alpha fades from 1 to 0 over 500 ms, then reverses without end, so the item
                // keeps blinking until its animation is cleared.
                val alpha = AlphaAnimation(1.0F, .0F).apply {
                    interpolator = AccelerateInterpolator()
                    duration = 500
                    repeatMode = Animation.REVERSE
                    repeatCount = Animation.INFINITE
                }

                view.startAnimation(alpha)
            }

            view.setOnClickListener {
                // Tapping the blinking item clears the highlight and redraws the list, then
                // may clear the new-themes flag; the pipe is entered and executed either way.
                if (id != null && selectedIndex == id) {
                    selectedIndex = 0
                    notifyDataSetChanged()

                    if (AppConfig().getBoolean(AppConfig.checkThemesTimeMin)) {
                        configurations.setHasNewThemes(false)
                    }
                }

                onEnter(pipe, "Folder")

                pipe.startExecution()
            }
        }
    }

    private var sideFolderEnabled = false

    override fun setDockPipes(list: ArrayList<Pipe>) {
        super.setDockPipes(list)
        // The adapter gets the same list instance as the base class.
        this.sideFolderAdapter.setNewData(list)
    }

    override fun doCreate(): Boolean {
        val b = super.doCreate()
        sideFolderRecyclerView = findViewById<View>(R.id.side_folder) as RecyclerView
        sideFolderRecyclerView.layoutManager =
            LinearLayoutManager(that, LinearLayoutManager.VERTICAL, false)
        sideFolderRecyclerView.adapter = sideFolderAdapter
        openSetHomeHint(configurations.isSideFolderEnabled)
        return b
    }

    override fun onDockEnableChangeEvent(event: BoolPair) {
        super.onDockEnableChangeEvent(event)
        // The second value of the pair is the side-folder flag, matching ThemeApplier's
        // BoolPair(isDockEnabled, isSideFolderEnabled).
        openSetHomeHint(event.second)
    }

    private fun openSetHomeHint(enabled: Boolean) {
        this.sideFolderEnabled = enabled
        // When disabled, the list is hidden with GONE. When enabled, it is made VISIBLE.
        if (!this.sideFolderEnabled){
            this.loadApplications()
        }else{
            this.onPanelCollapsed()
        }
    }

    private fun loadApplications() {
        sideFolderRecyclerView.visibility = View.GONE
    }

    private fun onPanelCollapsed() {
        sideFolderRecyclerView.visibility = View.VISIBLE
    }
}
