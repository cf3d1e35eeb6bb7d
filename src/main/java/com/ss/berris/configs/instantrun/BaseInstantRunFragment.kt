/*
 * Lets the user choose which instant-run entries are active, using two lists: selected entries,
 * which can be dragged and deleted, and candidates. Candidates are the subclass defaults plus any
 * entries passed in the fragment arguments, minus those already selected. Subclasses supply the
 * current entries, the defaults and the add-new action. onViewCreated creates configs first and
 * then builds both adapters. Tapping a candidate saves it and moves it to the selected list;
 * deleting a selected entry moves it back to the top of the candidates, so the two adapters always
 * refer to each other.
 */
package com.ss.berris.configs.instantrun

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.ss.a2is.aron.R
import com.ss.aris.open.pipes.pri.PRI
import com.ss.common.launcher.BaseFragment
import com.ss.berris.impl.drag.ItemDragCallback

import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.pipes.impl.action.text.InstantEntity

import java.io.UnsupportedEncodingException

abstract class BaseInstantRunFragment : BaseFragment() {
    companion object BaseFragmentCompanion

    /**
     * Opens the overflow menu anchored to the row's more button. Picking any item clears the value
     * stored under key and hides that button. Returning false reports the click as not consumed.
     */
    private fun showItemMenu(key: String, view: View): PopupMenu {
        val menu = PopupMenu(requireContext(), view.findViewById<View>(R.id.btn_more))
        menu.menuInflater.inflate(R.menu.menu_instant_run_item, menu.menu)
        menu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                configs.set(key, null)
                val btn = view.findViewById<View>(R.id.btn_more)
                btn.visibility = View.GONE
                return false
            }
        })
        menu.show()
        return menu
    }

    /**
     * The getter is public so subclasses can append entries they create; it is only assigned in
     * setupSelectedList.
     */
    var selectedAdapter: BaseItemDraggableAdapter<PipeItem, BaseViewHolder>? = null
        private set
    private var unselectedAdapter: BaseQuickAdapter<PipeItem, BaseViewHolder>? = null

    /**
     * Assigned in onViewCreated before either adapter exists, because row binding and the item
     * menu both read or write it.
     */
    lateinit var configs: InternalConfigs

    /**
     * The entries that are currently chosen. They fill the selected list and are filtered out of
     * the candidates.
     */
    abstract fun loadInstantRuns(): MutableList<InstantEntity>

    /**
     * If this throws, onViewCreated catches it.
     */
    @Throws(UnsupportedEncodingException::class)
    abstract fun loadDefaults(): MutableList<InstantEntity>

    /**
     * Called when the trailing type-0 add row of the candidate list is tapped.
     */
    abstract fun addNewEntry()

    private fun toItems(list: List<InstantEntity>): MutableList<PipeItem> {
        val mlist = mutableListOf<PipeItem>()
        list.forEach {
            mlist.add(PipeItem(it))
        }
        return mlist
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_config_instant_run, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        configs = InternalConfigs(requireContext(), requireContext().packageName)
        val selectedList = loadInstantRuns()
        val unselectedList = mutableListOf<InstantEntity>()
        // loadDefaults and the argument handling share one try block. If loadDefaults throws,
        // entries from the arguments are skipped too, and only the add row is left as a candidate.
        try {
            val defaults = loadDefaults()
            // removeAll drops every default equal to a selected entry. For example, defaults A, B,
            // C with B selected leave A and C as candidates.
            defaults.removeAll(selectedList)
            unselectedList.addAll(defaults)
            // Entries passed under instantRuns go through the same filtering before joining the
            // candidates. An entry present in both the defaults and the arguments is added twice.
            arguments?.let { bundle ->
                if(bundle.containsKey("instantRuns")){
                    (bundle.getSerializable("instantRuns") as ArrayList<InstantEntity>).let {
                        it.removeAll(selectedList)
                        unselectedList.addAll(it)
                    }
                }
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }


        // the trailing type-0 item is the "add new entry" row
        val items = toItems(unselectedList)
        items.add(PipeItem(0))
        setupUnselectedList(view, items)
        setupSelectedList(view, toItems(selectedList))
    }

    private fun setupUnselectedList(view: View, list: List<PipeItem>) {
        val listView = view.findViewById<RecyclerView>(R.id.unselected)
        listView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        unselectedAdapter = UnselectedItemAdapter(list)
        // The add row calls addNewEntry. Any other row is saved, appended to the selected list,
        // and removed from this list at the same position.
        listView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(
                adapter: BaseQuickAdapter<*, *>,
                v: View,
                position: Int
            ) {
                // A null item is ignored, so the tap does nothing.
                val item = unselectedAdapter!!.getItem(position)
                if (item != null) {
                    if (item.type == 0) {
                        addNewEntry()
                    } else {
                        item.save()
                        selectedAdapter!!.addData(item)
                        unselectedAdapter!!.remove(position)
                    }
                }
            }
        })
        listView.adapter = unselectedAdapter
    }

    private fun setupSelectedList(view: View, list: List<PipeItem>) {
        val listView = view.findViewById<RecyclerView>(R.id.selected)
        listView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        selectedAdapter = object : BaseItemDraggableAdapter<PipeItem, BaseViewHolder>(R.layout.item_config_instant_run, list) {
            protected fun bindItem(helper: BaseViewHolder, item: PipeItem) {
                with(helper){
                    setText(R.id.title, item.name)
                    setText(R.id.type, item.desc)

                    // The host of the parsed executable chooses which stored default key applies.
                    // If PRI.parse returns null, the host is an empty string.
                    val pri = PRI.parse(item.entity.executable)

                    val host = if(pri != null){
                        val uri = Uri.parse(pri.getExecutable())
                        uri.host
                    }else ""

                    // the "more" button is only shown when a default is stored for this host
                    val key = "asDefault$$host"
                    setVisible(R.id.btn_more, configs.getString(key, null) != null)
                    setOnClickListener(R.id.btn_more) { view -> showItemMenu(key, helper.itemView) }

                    setVisible(R.id.btn_delete, true)
                    // Deleting inserts the item at index 0 of the candidates, which keeps the add
                    // row last.
                    setOnClickListener(R.id.btn_delete) { view ->
                        item.delete()
                        remove(item)
                        unselectedAdapter!!.addData(0, item)
                    }
                }
            }

            override fun convert(holder: BaseViewHolder, o: PipeItem) {
                bindItem(holder, o)
            }

        }
        // Dragging uses ItemTouchHelper with btn_drag as the handle. The drag listener only logs
        // the names of the source and target rows.
        val dragCallback = ItemDragCallback(selectedAdapter!!)
        val dragInfinite = ItemTouchHelper(dragCallback)
        dragInfinite.attachToRecyclerView(listView)
        selectedAdapter!!.enableDragItem(dragInfinite, R.id.btn_drag, false)
        selectedAdapter!!.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragStart(source: RecyclerView.ViewHolder, pos: Int) {}

            override fun onItemDragEnd(source: RecyclerView.ViewHolder, pos: Int) {}

            override fun onItemDragMoving(s: RecyclerView.ViewHolder, spos: Int, t: RecyclerView.ViewHolder, tpos: Int) {
                logDebug("from: " + selectedAdapter!!.getItem(spos)!!.name + " to " + selectedAdapter!!.getItem(tpos)!!.name)
            }

            override fun onItemDragging(source: RecyclerView.ViewHolder, x: Float, y: Float, start: Boolean) {

            }

        })
        listView.adapter = selectedAdapter
    }

    private var viewCache3: HashMap<Int, View?>? = null
    /**
     * Looks up views under the fragment's root view and keeps them by id. It returns null while
     * there is no root view. A null lookup result is stored but looked up again on the next call.
     */
    override fun getCachedView(resId: Int): View? {
        if (viewCache3 == null) {
            viewCache3 = HashMap()
        }
        var view = viewCache3!![resId]
        if (view == null) {
            view = this.view ?: return null
            view = view!!.findViewById(resId)
            viewCache3!![resId] = view
        }

        return view
    }

    override fun clearViewCache() {
        viewCache3?.clear()
    }

    /**
     * Type 1 rows reuse the selected-row layout with drag and delete hidden. The type 0 add row
     * uses its own layout and gets no binding.
     */
    inner class UnselectedItemAdapter(data: List<PipeItem>) :
        BaseMultiItemQuickAdapter<PipeItem, BaseViewHolder>(data) {

        init {
            addItemType(1, R.layout.item_config_instant_run)
            addItemType(0, R.layout.item_config_instant_run_add)
        }

        protected fun bindItem(helper: BaseViewHolder, item: PipeItem) {
            if (item.type == 1) {
                helper.setVisible(R.id.btn_drag, false)
                    .setVisible(R.id.btn_delete, false)
                    .setText(R.id.title, item.name)
                    .setText(R.id.type, item.desc)
            }
        }

        override fun convert(holder: BaseViewHolder, o: PipeItem) {
            bindItem(holder, o)
        }
    }
}
