/*
 * Shows the user's alias pipes as a four-column grid of icons and labels, and runs a pipe when its
 * cell is clicked. The grid is filled in onStart, once the console reports ready. It takes every
 * pipe from the AliasPipe with base id 18. Pipes whose executable converts to a script executor
 * with id 101 are dropped, and so is the default pipe. After that, EventBus app add and remove
 * events edit the list in place. The colour set through setTextColor3 is stored in a field that
 * the adapter reads each time it binds an item.
 */
package com.ss.arison.plugins.imp

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.ss.aris.open.console.Console
import com.ss.aris.open.icons.FolderItemLayout
import com.ss.aris.open.pipes.BasePipe
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.impl.ScriptExecutor
import com.ss.arison.R
import com.ss.arison.plugins.AbstractPluginView
import indi.shinado.piping.pipes.core.AbsPipeManager
import indi.shinado.piping.pipes.impl.manage.AliasPipe
import indi.shinado.piping.pipes.impl.manage.OnAppAddEvent
import indi.shinado.piping.pipes.impl.manage.OnAppRemoveEvent
import org.greenrobot.eventbus.Subscribe

class FolderPlugin(context: Context, console: Console, parent: ViewGroup?) :
    AbstractPluginView(context, console, parent) {

    override fun getTitle(): String {
        return "sys/user/folder"
    }

    /**
     * Shared with the adapter; items bind in white until setTextColor3 is called.
     */
    private var selectedColor: Int = Color.WHITE
    private lateinit var recyclerView: RecyclerView

    override fun createContentView(parent: ViewGroup): View {
        val contentView = LayoutInflater.from(context).inflate(R.layout.layout_plugin_folder, parent, false)
        recyclerView = contentView.findViewById(R.id.recyclerView)

        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(context, 4)

        // The clicked position is mapped back to this plugin's adapter; the null-safe call skips
        // execution when no item is returned.
        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val pipe = this@FolderPlugin.adapter.getItem(position)
                pipe?.startExecution()
            }
        })

        return contentView
    }

    override fun setTextColor3(color: Int) {
        super.setTextColor3(color)
        contentView.findViewById<View>(R.id.title_bar).setBackgroundColor(color)

        // The adapter only reads the colour when binding, so storing it and then notifying forces
        // every visible cell to redraw in the new colour.
        selectedColor = color

        adapter.notifyDataSetChanged()
    }

    @Subscribe
    fun onAppAddEvent(event: OnAppAddEvent) {
        // Events carrying a null pipe are ignored, so the adapter never holds null entries from
        // them.
        if (event.pipe != null) {
            adapter.addData(event.pipe)
        }
    }

    @Subscribe
    fun onAppRemoveEvent(event: OnAppRemoveEvent) {
        if (event.pipe != null) {
            adapter.remove(event.pipe)
        }
    }

    override fun onStart() {
        super.onStart()

        // The pipe manager is only queried after the console is ready, because the alias list
        // comes from it.
        console.waitUntilReady(object : Runnable {
            override fun run() {
                val pipeManager = console.pipeManager as AbsPipeManager
                val aliasPipe = pipeManager.getBasePipeById<BasePipe>(18) as AliasPipe
                val pipes = aliasPipe.getAll()
                // The explicit iterator allows removal during the loop; a pipe is removed only
                // when it converts to a script executor whose id is 101, and all others are kept.
                val iterator = pipes.iterator()
                while (iterator.hasNext()) {
                    val pipe = iterator.next()
                    val scriptExecutor = ScriptExecutor.convert(pipeManager, pipe.executable)
                    if (scriptExecutor != null) {
                        if (scriptExecutor.id == 101) {
                            iterator.remove()
                        }
                    }
                }
                pipes.remove(aliasPipe.getDefaultPipe());
                // This replaces the whole adapter list, so pipes added by earlier events are
                // discarded in favour of this fresh list.
                adapter.setNewData(pipes)
            }
        })
    }


    private val adapter = object : BaseQuickAdapter<Pipe, BaseViewHolder>(R.layout.item_folder_pipe) {

        protected fun bindItem(helper: BaseViewHolder, item: Pipe) {
            val layout = helper.itemView as FolderItemLayout
            // A pipe with no basePipe gets no icon drawn, but its label is still set below.
            item.basePipe?.displayIcon(item, layout, selectedColor)

            val labelView = layout.labelView
            labelView.text = item.displayName

            // The label is tinted with the current selectedColor, matching the icon tint passed
            // above.
            layout.getLabelView().setTextColor(selectedColor)
        }

        override fun convert(helper: BaseViewHolder, item: Pipe) {
            bindItem(helper, item)
        }
    }
}
