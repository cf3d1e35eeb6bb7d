/*
 * Shows store items in a list, first from local storage and then page by page from a server query
 * on the "updatedAt" field. onViewCreated binds the views, builds the adapter through the
 * subclass, wires load-more, click and pull-to-refresh listeners, adds local items at the top and
 * then refreshes from the server. A refresh asks for items newer than the first adapter entry and
 * inserts them at the top; load-more asks for items older than the last entry and appends them.
 * Clicking an item selects it and asks the parent StoreFragment to preview a detail fragment,
 * which needsRefresh later removes.
 */
package com.ss.berris.store

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.SimpleClickListener
import com.ss.a2is.aron.R
import com.ss.common.launcher.BaseFragment
import indi.shinado.piping.downloadable.Payable
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.ISQuery
import indi.shinado.piping.saas.SaasFactory
import java.util.Date
import java.util.TreeSet

abstract class BaseStoreFragment2<T : StoreItem> : BaseFragment() {

    lateinit var preferences: SharedPreferences

    lateinit var recyclerView: RecyclerView

    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    lateinit var mAdapter: BaseThemeAdapter<T, BaseViewHolder>

    private var selectedFragment: BaseStoreFragment? = null

    /**
     * Stays false until the first load-more trigger, which only sets it and completes; it is not
     * reset anywhere in this class.
     */
    protected var loadingMore = false

    private var blockBack: Boolean = false

    private val handler = Handler()

    private var viewCache7: HashMap<Int, View>? = null

    /**
     * Looks up views under the current root once and caches them by id; returns null before a view
     * exists, and the cache is cleared in onDestroyView so views from an old hierarchy are not
     * returned.
     */
    override fun getCachedView(id: Int): View? {
        val map = this.viewCache7 ?: HashMap<Int, View>().also { newMap -> this.viewCache7 = newMap }
        var v = map[id]
        if (v != null) return v
        val rootView = view ?: return null
        v = rootView.findViewById(id)
        if (v != null) {
            map[id] = v
        }
        return v
    }

    abstract fun toItem(obj: ISObject): T
    abstract fun createDetailFragment(it: T, view: View): BaseStoreFragment
    abstract fun createAdapter(): BaseThemeAdapter<T, BaseViewHolder>

    open fun onItemChildClicked(id: Int, item: T) {}

    /**
     * Marks the row selected at once, then builds and shows the detail 60 ms later on a new
     * Handler rather than the field.
     */
    open fun onItemClicked(position: Int, item: T, v: View) {
        mAdapter.selectItem(position)
        Handler().postDelayed({
            showDetail(item, v)
        }, 60)
    }

    private fun showDetail(item: T, v: View) {
        val detail = createDetailFragment(item, v)
        // Kept so needsRefresh can hide and remove this detail fragment later; showPreview casts
        // the parent, so this fails if the parent is not a StoreFragment.
        selectedFragment = detail
        (parentFragment as StoreFragment).showPreview(detail, item.getPreviewType())
    }

    private fun onItemsLoaded(list: List<Payable>) {

    }

    private fun setupLoadMore(){
        mAdapter.setEnableLoadMore(true)
        // Once loadingMore is set, local items from getItems are appended when there are any; only
        // an empty local list falls through to a server page older than the last item.
        mAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            logDebug("trigger load more")
            if (loadingMore) {
                val localItems = getItems()
                if (localItems.isEmpty()) {
                    logDebug("load more, local is empty. load from server")
                    loadFromServer(false)
                } else {
                    logDebug("load more, local is not empty. load more complete")
                    mAdapter.addData(localItems)
                    mAdapter.loadMoreComplete()
                }
            } else {
                loadingMore = true
                mAdapter.loadMoreComplete()
            }
        }, recyclerView)
    }

    private fun setupRecycler(){
        recyclerView.adapter = mAdapter
        recyclerView.layoutManager = createLayoutManager()
        recyclerView.addOnItemTouchListener(object : SimpleClickListener() {
            override fun onItemChildClick(adpt: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // getItem returns null for a position outside the data, so the non-null assertion
                // would throw there.
                onItemChildClicked(view.id, mAdapter.getItem(position)!!)
            }

            override fun onItemChildLongClick(adpt: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

            }

            override fun onItemClick(adpt: BaseQuickAdapter<*, *>, view: View, position: Int) {
                onItemClicked(position, mAdapter.getItem(position)!!, view)
            }

            override fun onItemLongClick(adpt: BaseQuickAdapter<*, *>?, view: View?, position: Int) {

            }
        })

        swipeRefreshLayout.setOnRefreshListener {
            loadFromServer(true)
        }
    }

    /**
     * Top inserts scroll to the first row and leave load-more state alone; bottom inserts end
     * paging on an empty batch and otherwise mark this page complete.
     */
    open fun addItems(data: Collection<T>, atTop: Boolean) {
        logDebug("size: ${data.size}")
        if (atTop) {
            mAdapter.addData(0, data)
            recyclerView.layoutManager?.scrollToPosition(0)
        } else {
            mAdapter.addData(data)
            if (data.isEmpty()) {
                mAdapter.loadMoreEnd()
            } else {
                mAdapter.loadMoreComplete()
            }
        }
    }

    abstract fun getItems(): List<T>

    open fun applyQuery(query: ISQuery): ISQuery {
        return query
    }

    open fun loadFromServer(refresh: Boolean) {
        if (refresh) {
            swipeRefreshLayout.isRefreshing = true
        }

        // Picks the boundary time, relying on the data being ordered newest first: with first and
        // last updated times 500 and 100, a refresh queries updatedAt > 500 and load-more queries
        // updatedAt < 100; an empty adapter uses 0.
        val lastTime =
            if (mAdapter.data.isEmpty()) 0L
            else (
                if (refresh) mAdapter.data[0] else mAdapter.data[mAdapter.data.size - 1]
            ).getUpdatedTime()

        logDebug("loadFromServer: $lastTime, $refresh")

        // Filters by the boundary, sorts newest first, caps the result at getPageSize() and then
        // lets the subclass narrow the query through applyQuery.
        val query = SaasFactory.getQuery(context, getServerClassName())
            .run {
                if (refresh) greaterThan("updatedAt", Date(lastTime))
                else lessThan("updatedAt", Date(lastTime))
            }
            .orderByDescending("updatedAt")
            .limit(getPageSize())
            .let {
                applyQuery(it)
            }

        query
            .find(object : IFoundCallback {
                override fun found(list: MutableList<out ISObject>?) {
                    // The result can arrive after the view is gone, so it returns early instead of
                    // updating a dead view hierarchy.
                    if(isViewDestroyed()) return

                    if (refresh) {
                        swipeRefreshLayout.isRefreshing = false
                    }

                    if (list.isNullOrEmpty().not()) {
                        logDebug("found: ${list?.size}")
                        // A TreeSet with no comparator orders the new items by T's natural
                        // ordering and keeps only one of any items that compare equal.
                        val temp = TreeSet<T>()
                        for (themeObj in list!!) {
                            val theme = toItem(themeObj)
                            if (theme.isValid()) {
                                // Matching uses equals: a known item is updated in place and
                                // rebound at its index, while an unseen item is saved locally and
                                // queued to be added.
                                if (mAdapter.data.contains(theme)) {
                                    val index = mAdapter.data.indexOf(theme)
                                    val old = mAdapter.data[index]
                                    old.updateFrom(theme)
                                    mAdapter.setData(index, old)
                                } else {
                                    theme.save()
                                    temp.add(theme)
                                }
                            }
                        }

                        // Refresh results go to the top, and load-more results are appended, which
                        // also ends or completes paging.
                        addItems(temp, refresh)
                    } else {
                        logDebug("not found")
                        // An empty refresh changes nothing, but an empty load-more page tells the
                        // adapter there is no more data.
                        if (!refresh) {
                            mAdapter.loadMoreEnd()
                        }
                    }
                    onItemsLoaded(mAdapter.data)
                }

                override fun onFailed() {
                    logDebug("failed")
                    if(isViewDestroyed()) return
                    // A failed load-more is marked complete so it can be triggered again, while a
                    // failed refresh just stops the spinner.
                    if (!refresh) {
                        mAdapter.loadMoreComplete()
                    } else {
                        swipeRefreshLayout.isRefreshing = false
                    }
                    onItemsLoaded(mAdapter.data)
                }

            })
    }

    open fun getPageSize() = 20

    abstract fun getServerClassName(): String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_theme_store, container, false)
    }

    open fun createLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView = view.findViewById(R.id.recyclerView)
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)

        super.onViewCreated(view, savedInstanceState)

        // Throws if the fragment is no longer attached to a context.
        preferences = context!!.getSharedPreferences("stores", Context.MODE_PRIVATE)

        // The adapter must exist before setupLoadMore and setupRecycler, which both use it;
        // setupLoadMore also needs recyclerView bound above.
        mAdapter = createAdapter()

        setupLoadMore()
        setupRecycler()

        // Local items appear straight away at the top, and the server refresh then fetches
        // anything newer than the first of them.
        val localItems = getItems()
        logDebug("local: ${localItems.size}")
        addItems(localItems, true)

        loadFromServer(true)
    }

    /**
     * When a detail fragment is open, it is hidden, the row selection is cleared, the fragment is
     * removed and true is returned; blockBack returns true without doing anything, and otherwise
     * the base class decides.
     */
    override fun needsRefresh(): Boolean {
        val fragment = selectedFragment
        if (fragment != null) {
            if (blockBack) {
                return true
            } else {
                fragment.onHidden()
                mAdapter.clearSelection()
                fragmentManager?.beginTransaction()
                        ?.remove(fragment)?.commit()
                selectedFragment = null
                return true
            }
        } else {
            if (blockBack) return true
            return super.needsRefresh()
        }
    }

    override fun clearViewCache() {
        viewCache7?.clear();
    }
}
