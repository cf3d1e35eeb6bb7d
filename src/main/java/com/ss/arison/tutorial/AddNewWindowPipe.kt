/*
 * Runs as a pipe that lets the user pick a plugin window and then starts the pipe that adds it.
 * doExecute either goes straight to the picker or, for the "show_window" executable, first shows a
 * tutorial overlay whose tap opens the picker. selectPlugins shows a two-column dialog of
 * PluginRepository's plugins. A tap on an item closes the dialog and passes the item to select,
 * which builds a PRI script carrying the plugin id and runs the matching pipe.
 */
package com.ss.arison.tutorial

import android.app.Dialog
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.util.DisplayUtil
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.pipes.BasePipe
import com.ss.aris.open.pipes.action.GhostActionPipe
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.pri.PRI
import com.ss.arison.AppResources
import com.ss.arison.plugins.PluginInfo
import com.ss.arison.plugins.PluginRepository
import com.ss.berris.analytics.Analytics

class AddNewWindowPipe(entity: Int) : GhostActionPipe(entity) {
    private fun select(info: PluginInfo) {
        val pri = PRI("pipe").addId(58).addExecutable("?widgetId=" + info.id)
        // If no pipe matches the script, getPipeByScript returns null and nothing runs.
        val pipeByScript = pipeManager.getPipeByScript(pri.toString())
        pipeByScript?.startExecution()
    }

    private fun selectPlugins() {
        val dialog = Dialog(context, AppResources.StyleRes.MGDialog)
        dialog.setContentView(AppResources.LayoutRes.dialog_select_plugin)
        dialog.show()

        val view = dialog.findViewById<RecyclerView>(AppResources.IdRes.recyclerView)
        view.layoutManager = GridLayoutManager(context, 2)

        dialog.findViewById<View>(AppResources.IdRes.btn_go_premium).visibility = View.GONE

        val previewAdapter = PluginPreviewAdapter(AppResources.LayoutRes.item_plugin_preview)
        previewAdapter.setNewData(PluginRepository.getPluginList())

        view.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // This is 5dp converted to pixels; on a density of 2 it is 10px.
            private val space: Float = DisplayUtil.dip2px(context, 5f)

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Each cell gets the full space on top and half of it on each side, so two
                // neighbouring cells have the full space between them, for example 5px + 5px =
                // 10px.
                outRect.top = space.toInt()
                outRect.left = (space / 2).toInt()
                outRect.right = (space / 2).toInt()
            }
        })

        view.adapter = previewAdapter

        view.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                // The click is ignored if no item exists at that position.
                val item = previewAdapter.getItem(i) as PluginInfo?
                if (item != null) {
                    // The dialog is dismissed before the selected plugin's pipe starts.
                    dialog.dismiss()
                    select(item)
                }
            }
        })
    }

    override fun doExecute(pipe: Pipe?, callback: BasePipe.OutputCallback) {
        // A null pipe or a null executable becomes an empty string, so both fall through to the
        // plugin picker.
        val executable = pipe?.executable ?: ""
        if (executable == "show_window") {
            Analytics.logEvent(context, "widget", "show_window")
            val view = LayoutInflater.from(context).inflate(AppResources.LayoutRes.layout_add_new_window_tutorial, null)
            // The console must be an AdvanceConsole, or this cast throws ClassCastException.
            val overlay = (console as AdvanceConsole).displayOverlay(view, pipe, 100, 100, WindowEventCallback())
            view.setOnClickListener {
                // The overlay is dismissed first, so the tutorial view does not stay on screen
                // under the picker dialog.
                overlay.dismiss()
                selectPlugins()
            }

        } else {
            selectPlugins()
        }
    }
}
