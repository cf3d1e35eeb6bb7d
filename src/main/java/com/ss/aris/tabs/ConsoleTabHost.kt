/*
 * Hosts a console as a row of tabs. Each tab is a content view in a shared container plus a title
 * view in a title bar. createView must run first: it finds the container and bar, and registers
 * their first children as the home tab at index 0. createTab then appends pages. Selecting a tab
 * shows only its content, asks the subclass to style the titles, and shows the input method only
 * for the home tab. Subclasses supply the layouts and the active/inactive styling.
 */
package com.ss.aris.tabs

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ss.a2is.aron.R
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.console.impl.ITab
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.arison.dock.TabDockPanel

abstract class ConsoleTabHost : TabDockPanel {

    /**
     * Pairs a tab's content with its title-bar view; its position in tabPageList is the tab's
     * index.
     */
    class TabPage(val view: View, val titleView: View)

    /**
     * The order matches the title bar: the home page first, then created tabs in creation order.
     */
    private val tabPageList = arrayListOf<TabPage>()

    private lateinit var newWindowContainer: ViewGroup
    private lateinit var titlebar: ViewGroup
    private var currentIndex = 0
    lateinit var context: Context
    /**
     * Kept so that tabs created later get the same label typeface.
     */
    private var typeface: Typeface? = null
    lateinit var console: AdvanceConsole
    private lateinit var mView: View

    abstract fun getTabLayoutId(): Int
    abstract fun createTabView(context: Context, parent: ViewGroup): View
    abstract fun setTabActive(view: View, active: Boolean)

    /**
     * Searches the root view returned by createView, so it needs createView to have run.
     */
    fun <T : View> findViewInTab(id: Int): T{
        return mView.findViewById(id)
    }

    open fun hideCloseButton(homeTab: View){
        homeTab.findViewById<View>(R.id.titlebar_btn_close).visibility = View.GONE
    }

    open fun getTabColor(): Int{
        return Color.BLACK
    }

    private fun applyTypeface(typeface: Typeface) {
        for (tab in tabPageList) {
            val ctv: TextView = tab.titleView.findViewById(R.id.titlebar_label)
            ctv.typeface = typeface
        }
    }

    val isFirstTabSelected: Boolean
        get() = currentIndex == 0

    private fun selectTabIndex(index: Int) {
        // Because of this early return, removeTab has to clear currentIndex to force a refresh.
        if (index == currentIndex) return
        currentIndex = index

        for (i in tabPageList.indices) {
            val page = tabPageList[i]
            val content = page.view
            val title = page.titleView
            if (i == index) {
                content.visibility = View.VISIBLE
            } else {
                content.visibility = View.GONE
            }
            setTabActive(title, i == index)
        }
        // Needs attachConsole to have been called first, since console is lateinit.
        if (index == 0) {
            //show ime
            console.showInputMethod(true)
        } else {
            //hide ime
            console.hideInputMethod(true)
        }
    }

    override fun onResize(width: Int, height: Int) {
        refreshPageVisibility(width)
    }

    private fun refreshPageVisibility(width: Int) {
        for (i in tabPageList.indices) {
            setTabActive(tabPageList[i].titleView, i == currentIndex)
        }
    }

    /**
     * Example: with tabs [home, A, B], closing A leaves [home, B], resets currentIndex to -1, then
     * selects index 1, so B is shown.
     */
    private fun removeTab(tabPage: TabPage) {
        newWindowContainer.removeView(tabPage.view)
        titlebar.removeView(tabPage.titleView)
        tabPageList.remove(tabPage)
        // After a removal the last tab is selected; currentIndex is cleared first so the
        // selection always refreshes visibility, even when the last index equals the old one.
        currentIndex = -1
        selectTabIndex(tabPageList.size - 1)
    }

    override fun setTypeface2(typeface: Typeface) {
        this.typeface = typeface
        applyTypeface(typeface)
    }

    override fun attachConsole(console: AdvanceConsole) {
        this.console = console
    }

    override fun createView(context: Context, parent: ViewGroup): View {
        this.context = context
        val view = createTabView(context, parent)
        newWindowContainer = view.findViewById<View>(R.id.terminal_new_window) as ViewGroup
        titlebar = view.findViewById(R.id.bar)

        // Requires the tab view's layout to already contain the home title and the home content as
        // first children.
        val homeTab = titlebar.getChildAt(0)
        hideCloseButton(homeTab)
        tabPageList.add(0, TabPage(newWindowContainer.getChildAt(0), homeTab))
        homeTab.setOnClickListener { selectTabIndex(0) }

        mView = view
        return view
    }

    override fun createTab(view: View, pipe: Pipe): ITab {

        newWindowContainer.addView(
            view,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        val inflater = LayoutInflater.from(context)

        val titleView = inflater.inflate(getTabLayoutId(), titlebar, false)
        val label: TextView = titleView.findViewById(R.id.titlebar_label)
        label.text = pipe.displayName
        typeface?.let {
            label.typeface = it
        }

        titlebar.addView(titleView)
        val tabPage = TabPage(view, titleView)

        val iv: View = titleView.findViewById(R.id.titlebar_btn_close)
        iv.setOnClickListener { removeTab(tabPage) }
        titleView.setOnClickListener {
            // The index is looked up at click time because removals shift positions. A page that
            // is no longer in the list gives -1 and is ignored.
            val index = tabPageList.indexOf(tabPage)
            if (index >= 0) {
                selectTabIndex(index)
            }
        }
        tabPageList.add(tabPage)
        // Every new tab is selected at once, which also hides the input method.
        selectTabIndex(tabPageList.size - 1)
        // Closing through this handle behaves the same as the title's close button.
        return object : ITab {
            override fun getThemeColor(): Int {
                return getTabColor()
            }

            override fun setTitle(text: String) {
                label.text = text
            }

            override fun close() {
                removeTab(tabPage)
            }
        }
    }

}
