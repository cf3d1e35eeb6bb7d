/*
 * Runs a launcher home screen that switches between a dock panel, which shows pipes in a draggable
 * seven-column grid, and a keyboard panel with its results view. onContentViewSet finds the three
 * panel views, builds a DockPanel view for the current console style and wires the grid.
 * onSystemReady then loads the dock pipes from an alias pipe, retrying every second while none
 * come back, and passes them to the panel's show callback. The shared flags dockVisible and
 * dockEnabled decide which panel is shown and whether input-method calls reach the superclass.
 * Event-bus subscribers handle new themes, dock enable changes and console style changes.
 */
package com.ss.arison.dock

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.chad.library.adapter.base.util.DisplayUtil
import com.ss.aris.open.icons.FolderItemLayout
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.aris.open.pipes.pri.PRI
import com.ss.arison.BaseAppDrawerLauncher
import com.ss.arison.AppResources
import com.ss.arison.AppResources.IdRes
import com.ss.arison.AppResources.LayoutRes
import com.ss.arison.AppResources.MenuRes
import com.ss.arison.AppResources.StringRes
import com.ss.berris.BillingState
import com.ss.common.WrapImageLoader

import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.pipes.impl.manage.AliasPipe
import indi.shinado.piping.pipes.impl.manage.OnAppAddEvent
import indi.shinado.piping.pipes.impl.manage.OnAppRemoveEvent
import indi.shinado.piping.pipes.impl.manage.ScriptEntity

import com.talsavia.piping.keyboard.KeyboardIOHelper
import app.common.AppConfig
import com.ss.arison.configs.Index
import com.ss.arison.configs.BoolPair
import com.ss.arison.multiple.PreviewItem
import com.ss.berris.analytics.Analytics
import com.ss.berris.impl.drag.ItemDragCallback
import com.icons.event.IconPackAppliedEvent

import org.greenrobot.eventbus.Subscribe

import kotlin.math.pow
import kotlin.math.sqrt

abstract class BaseDockLauncher : BaseAppDrawerLauncher(), BillingState {

    /**
     * keyboard, bp and dock are assigned in onContentViewSet; reading them before that throws
     * because they are lateinit.
     */
    lateinit var keyboard: View
    lateinit var bp: View
    /**
     * Reassigned by every initDockViews call, so after a console style change it points at the
     * grid inside the new panel view.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var dropHereView: TextView

    lateinit var dock: ViewGroup

    /**
     * Null until onContentViewSet, then replaced on every console style change; 0 selects
     * DefaultDockPanel, any other style selects DockTerminalView.
     */
    private var consoleStyle: DockPanel? = null
    private val dockAdapter = DockAdapter()

    /**
     * PRI id of the dock item to highlight as a new-theme entry; 0 means no highlight.
     * loadApplications sets it to 19, and clicking the highlighted item resets it.
     */
    var selectedIndex = 0
    /**
     * While true, showInputMethod, hideInputMethod and onInputMethodReady skip the superclass
     * behaviour, and isPremium returns false.
     */
    private var dockVisible = true

    /**
     * Only the first keyboard-panel showing with a KeyboardIOHelper takes the delayed
     * hide-then-show path.
     */
    private var firstShow = true
    /**
     * Set once setupDockPipes gets a non-empty list; setupTextColor rebinds the grid only after
     * that.
     */
    private var dockLoaded = false
    private var dockEnabled = false

    private val dockHandler = Handler()
    /**
     * Kept as a single instance so onDestroy can remove a pending retry posted on dockHandler.
     */
    private val setupDockRunnable = Runnable { this.setupDockPipes() }

    private var themeUrl: String? = null
    /**
     * Both defaults are overwritten in onContentViewSet with 14dp and 4dp converted to pixels.
     */
    private var dockSpacing = 50
    private var iconPadding = 10

    /**
     * Binds each Pipe into a FolderItemLayout, and only the entry matching selectedIndex blinks as
     * the new-theme item.
     */
    private inner class DockAdapter : BaseItemDraggableAdapter<Pipe, BaseViewHolder>(AppResources.LayoutRes.item_folder_in_dock) {
        /**
         * Keyed by adapter position and only ever set to true, so each position fades in once for
         * the life of this adapter.
         */
        private val selectedMap = HashMap<Int, Boolean>()

        override fun convert(holder: BaseViewHolder, o: Pipe) {
            bind(holder, o)
        }

        /**
         * Pipes with a negative id return before anything is bound, so no icon, animation or click
         * listener is set for them.
         */
        private fun bind(helper: BaseViewHolder, b: Pipe) {
            val pipeId = b.id
            if (pipeId < 0) {
                return
            }
            val layout = helper.itemView as FolderItemLayout
            // Null when the executable does not parse; null never equals selectedIndex, so such
            // pipes take the normal branch.
            val p = PRI.parse(b.executable)?.id

            layout.iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding)

            if (selectedIndex != p) {
                b.basePipe?.displayIcon(b, layout, themeTextColor)
                layout.labelView.text = b.displayName.uppercase()
                // Recycled views may still carry the endless blink from the highlighted item, so
                // it is cleared on the normal branch.
                layout.clearAnimation()
            } else {
                // Fades from 1 to 0 over 500 ms and back, repeating forever (repeatCount -1),
                // until a rebind clears it.
                val alphaAnimation = AlphaAnimation(1.0f, 0.0f)
                alphaAnimation.interpolator = AccelerateInterpolator()
                alphaAnimation.duration = 500
                alphaAnimation.repeatMode = Animation.REVERSE
                alphaAnimation.repeatCount = -1
                layout.startAnimation(alphaAnimation)
                layout.labelView.text = that.getString(StringRes.new_theme_available)
                // With no theme URL the pipe's own icon is shown; otherwise the icon is replaced
                // when the image arrives.
                if (themeUrl == null) {
                    b.basePipe?.displayIcon(b, layout, themeTextColor)
                } else {
                    WrapImageLoader.getInstance().loadImage(themeUrl, IconLoadCallback(layout))
                }
            }

            layout.labelView.setTextColor(themeTextColor)
            layout.labelView.typeface = typeface

            val adapterPosition = helper.adapterPosition
            // fade in each position the first time it is bound
            if (selectedMap[adapterPosition] != true) {
                selectedMap[adapterPosition] = true

                // The delay grows with position: position 5 waits 5 × 20 = 100 ms, then fades in
                // over 150 ms.
                layout.alpha = 0f
                layout.animate()
                        .alpha(1f)
                        .setStartDelay(adapterPosition * 20L)
                        .setDuration(150)
                        .start()
            }

            // Logs the PRI id (or "0") on the first dock click only. It then clears the highlight
            // if this item had it, runs the pipe, and in keyboard mode starts the keyboard action
            // when the id is 104.
            layout.setOnClickListener {
                if (globalConfig.isFirstTimeUsing("log_dock_item_click")) {
                    val p = PRI.parse(b.executable)?.id?.toString() ?: "0"
                    Analytics.logEvent(that as Context, "Dock1stId", p)
                }

                // p was captured when the item was bound, so it reflects the pipe bound at that
                // time.
                if (selectedIndex == p) {
                    selectedIndex = 0
                    // A full rebind is needed so the blinking item drops its animation and gets
                    // its normal label back.
                    notifyDataSetChanged()

                    if (AppConfig().getBoolean(AppConfig.checkThemesTimeMin))
                        configurations.setHasNewThemes(false)
                }
                onEnter(b, "Folder")
                b.startExecution()

                if (isKeyboardMode) {
                    val id = PRI.parse(b.executable)?.id ?: 0
                    if (id == 104) {
                        launchKeyboardAction("keybaord_to_start")
                    }
                }
            }
        }

        /**
         * A null bitmap or a failed load leaves the icon view with whatever image it already had.
         */
        private inner class IconLoadCallback(private val layout: FolderItemLayout) : WrapImageLoader.OnImageLoadCallback {
            override fun onImageLoaded(bitmap: Bitmap?) {
                if (bitmap != null) {
                    layout.iconView.setImageBitmap(bitmap)
                }
            }

            override fun onFailed() {
            }
        }
    }

    /**
     * Runs from onContentViewSet and again after a console style change, because each new panel
     * view holds its own grid. Each run attaches a fresh layout manager and ItemTouchHelper to the
     * shared adapter.
     */
    private fun initDockViews() {
        recyclerView = findViewById(IdRes.dockView)
        dropHereView = findViewById(IdRes.drop_here_to_add_view)

        recyclerView.layoutManager = GridLayoutManager(that, 7)
        recyclerView.adapter = dockAdapter
        // A fling with a vertical velocity above 5000 px/s hides the panel. Returning false still
        // lets the RecyclerView perform the fling.
        recyclerView.onFlingListener = object : RecyclerView.OnFlingListener() {
            override fun onFling(velocityX: Int, velocityY: Int): Boolean {
                if (velocityY > 5000)
                    hideDockPanelOnFling()
                return false
            }
        }

        val itemDragAndSwipeCallback = ItemDragCallback(dockAdapter)
        val itemTouchHelper = ItemTouchHelper(itemDragAndSwipeCallback)
        itemTouchHelper.attachToRecyclerView(recyclerView)
        dockAdapter.enableDragItem(itemTouchHelper)

        dockAdapter.setOnItemDragListener(object : OnItemDragListener {
            // The menu opens when a drag starts and is dismissed once the finger moves past
            // threshold, so a long press that stays in place acts as a menu.
            private var popup: PopupMenu? = null

            private val threshold = DisplayUtil.dip2px(that, 10f)
            // Updated only for pipes whose id is neither 103 nor 104; dragging those items opens
            // no popup and leaves dragFrom unchanged.
            private var dragFrom = 0
            override fun onItemDragMoving(source: RecyclerView.ViewHolder, from: Int, target: RecyclerView.ViewHolder, to: Int) {
            }

            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder, pos: Int) {
                val pipe = dockAdapter.data[pos] as Pipe
                val id = PRI.parse(pipe.executable)?.id ?: 0
                if (id != 103 && id != 104) {
                    dragFrom = pos
                    val view = viewHolder.itemView
                    popup = createPopup(dragFrom, view)
                }
            }

            // Anchored on the item's folder icon. The Remove entry deletes the pipe at index b as
            // captured when the menu opened, and the listener returns false.
            private fun createPopup(b: Int, view2: View): PopupMenu {
                val popup = PopupMenu(that, view2.findViewById(IdRes.folder_icon))
                val menuInflater = popup.menuInflater
                menuInflater.inflate(MenuRes.menu_folder_popup, popup.menu)
                popup.setOnMenuItemClickListener { item ->
                    val pipe = dockAdapter.data[b] as? Pipe ?: return@setOnMenuItemClickListener false

                    if (item.itemId == IdRes.remove) {
                        deletePipe(pipe)
                    }

                    false
                }

                popup.show()
                return popup
            }

            // Writes each pipe's new index through ScriptEntity for every position between the
            // drag's start and end, inclusive. For example, a move from 2 to 5 or from 5 to 2
            // rewrites indices 2, 3, 4 and 5.
            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder, to: Int) {
                logDockMessage("drag end: $dragFrom, $to")

                if (dragFrom < 0 || to < 0)
                    return

                // Stops after writing position to, or at the end of the data if to lies beyond it.
                fun updateScripts(from: Int, to: Int) {
                    val s = dockAdapter.data.size
                    for (i in from until s) {
                        val pipe = dockAdapter.data[i] as Pipe
                        ScriptEntity.update(pipe.executable, i)
                        if (i == to) return
                    }
                }

                if (dragFrom > to) {
                    updateScripts(to, dragFrom)
                } else {
                    updateScripts(dragFrom, to)
                }
            }

            override fun onItemDragging(viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, isInBottomArea: Boolean) {
                if (isBeyondThreshold(dX, dY)) {
                    popup?.dismiss()
                    popup = null
                }
            }

            // Uses the straight-line distance: dX 6 px and dY 8 px give 10 px, which dismisses the
            // popup when threshold is 10 px.
            private fun isBeyondThreshold(dX: Float, dY: Float): Boolean {
                return sqrt(dX.toDouble().pow(2.0) + dY.toDouble().pow(2.0)) >= threshold
            }

        })
    }

    /**
     * Loads themeUrl and places a tappable preview above anchor inside theme_preview_container; a
     * null anchor does nothing.
     */
    private fun loadThemePreview(anchor: View?) {
        if (anchor == null) return
        WrapImageLoader.getInstance().loadImage(themeUrl, object : WrapImageLoader.OnImageLoadCallback {
            override fun onImageLoaded(bitmap: Bitmap?) {
                if (bitmap != null) {
                    val ctn = findViewById<ViewGroup>(IdRes.theme_preview_container)
                    // Clearing the container first keeps at most one preview on screen.
                    ctn.removeAllViews()

                    val view = LayoutInflater.from(that).inflate(LayoutRes.layout_popup_new_themes, ctn, false)
                    val preV = view.findViewById<ImageView>(IdRes.theme_preview)
                    preV.setImageBitmap(bitmap)

                    val dialogBar = view.findViewById<View>(IdRes.dialog_bar)
                    val lp = dialogBar.layoutParams as ViewGroup.MarginLayoutParams
                    val location = intArrayOf(0, 0)

                    anchor.getLocationOnScreen(location)
                    ctn.addView(view)

                    // The bar is 80dp wide with height from the bitmap's aspect ratio. At 240 px
                    // wide, a 1080×1920 bitmap gives h = 1920 × 240 / 1080 = 426 px. For an anchor
                    // at x 500 with width 120, leftMargin = 500 − (240 − 120) / 2 = 440, which
                    // centres it; topMargin places it h plus 8dp above the anchor.
                    val w = DisplayUtil.dip2px(that, 80f).toInt()
                    val h = bitmap.height * w / bitmap.width
                    lp.leftMargin = location[0] - (w - anchor.width) / 2
                    lp.topMargin = location[1] - h - DisplayUtil.dip2px(that, 8f).toInt()
                    dialogBar.layoutParams = lp

                    // Tapping closes the preview, opens the themes screen and clears the stored
                    // new-theme flag when checkThemesTimeMin is set.
                    view.setOnClickListener {
                        ctn.removeAllViews()
                        (that as IConfigBridge).displayThemes("btn_terminal")
                        if (appConfig().getBoolean(AppConfig.checkThemesTimeMin))
                            configurations.setHasNewThemes(false)
                    }

                }
            }

            override fun onFailed() {

            }
        })
    }

    /**
     * Sets the same panel visibility as showKeyboardPanel but leaves the input method alone.
     */
    private fun hideDockAndShowKeyboard() {
        dockVisible = false
        bp.visibility = View.VISIBLE
        keyboard.visibility = View.VISIBLE
        dock.visibility = View.GONE
    }

    /**
     * dockVisible is cleared first so the showInputMethod and hideInputMethod overrides below pass
     * through. On the first showing with a KeyboardIOHelper, the input method is hidden and then
     * shown again 150 ms later.
     */
    override fun showKeyboardPanel() {
        dockVisible = false
        bp.visibility = View.VISIBLE
        keyboard.visibility = View.VISIBLE
        dock.visibility = View.GONE
        if (firstShow && mIOHelper is KeyboardIOHelper) {
            firstShow = false
            hideInputMethod(false)
            Handler().postDelayed({
                showInputMethod(true)
                onInputMethodReady()
            }, 150)
        } else {
            showInputMethod(true)
            onInputMethodReady()
        }
    }

    /**
     * Applies the banner state for the current dockEnabled before the superclass creation runs.
     */
    override fun doCreate(): Boolean {
        refreshBanner(dockEnabled)
        return super.doCreate()
    }

    fun refreshDock() {
        dockAdapter.notifyDataSetChanged()
    }

    /**
     * Does nothing when the dock is disabled. hideInputMethod is called on super because
     * dockVisible is already true, and this class's override would return early. The panel swap
     * and status-bar hide wait 300 ms.
     */
    open fun showDockPanel() {
        if (!dockEnabled)
            return
        dockVisible = true
        super.hideInputMethod(true)
        Handler().postDelayed({
            keyboard.visibility = View.GONE
            bp.visibility = View.GONE
            dock.visibility = View.VISIBLE

            hideStatusBar()
        }, 300)

    }

    /**
     * Returns true only while the dock panel is hidden; onNewTheme uses it to choose where the
     * preview is anchored.
     */
    override fun isPremium(): Boolean {
        return !dockVisible
    }

    open fun superGoodToGo() {
        super.goodToGo()
    }

    /**
     * Returning true stops goodToGo from calling superGoodToGo, so the overriding class has to
     * call superGoodToGo itself later.
     */
    open fun shouldDeferGoodToGo(): Boolean {
        return false
    }

    override fun goodToGo() {
        if (!shouldDeferGoodToGo()) {
            superGoodToGo()
        }
    }

    // highlights the theme entry in the dock, or shows the theme preview above it
    private fun onNewTheme(themes: String? = null) {
        themeUrl = themes
        // With the dock hidden, the preview anchors on the alias view with id 19. Otherwise, if
        // clickWidgetToChange is off or no URL is given, dock item 19 is highlighted instead and
        // no preview is shown.
        val aliasView = if (isPremium()) {
            findViewByAliasId(19)
        } else {
            if (!appConfig().getBoolean(AppConfig.clickWidgetToChange) || themeUrl == null) {
                loadApplications()
                return
            }
            findDockViewByPipeId(19)
        }

        loadThemePreview(aliasView)
    }

    /**
     * Highlights the dock item whose PRI id is 19 and rebinds the grid so it starts blinking.
     */
    private fun loadApplications() {
        selectedIndex = 19
        dockAdapter.notifyDataSetChanged()
    }

    @Subscribe
    fun hasNewThemes(event: PreviewItem) {
        onNewTheme(event.preview)
    }

    /**
     * Reads the pipes from base pipe 18. A missing pipe or an empty list reposts this runnable
     * after 1 s, which repeats until pipes appear or onDestroy removes it.
     */
    open fun setupDockPipes() {
        val alias = pipeManager.getBasePipeById(18) as AliasPipe?
        val pipes = alias?.getAll() ?: ArrayList()
        logDockMessage("setup dock: ${pipes.size}")
        if (pipes.isEmpty()) {
            dockHandler.postDelayed(setupDockRunnable, 1000)
        } else {
            dockLoaded = true
            setDockPipes(pipes)
        }
    }

    /**
     * Reads configurations before building the panels, so a disabled dock starts with the keyboard
     * panel shown. initDockViews runs last, after the panel view has been added to dock.
     */
    override fun onContentViewSet() {
        super.onContentViewSet()

        val configs = configurations
        dockEnabled = configs.isDockEnabled
        if (!dockEnabled) {
            dockVisible = false
        }

        iconPadding = DisplayUtil.dip2px(that, 4f).toInt()
        dockSpacing = DisplayUtil.dip2px(that, 14f).toInt()

        bp = findViewById(IdRes.bp_results)
        keyboard = findViewById(IdRes.home_keyboard)
        dock = findViewById(IdRes.home_dock)

        this.consoleStyle = if (configurations.consoleStyle == 0) DefaultDockPanel() else DockTerminalView()
        val view = consoleStyle!!.createView(that as Context, dock)
        dock.addView(view)

        val backView = findViewById<View>(IdRes.btn_back_to_dock)
        backView?.setOnClickListener { showDockPanel() }

        if (dockVisible) {
            bp.visibility = View.GONE
            keyboard.visibility = View.GONE
            dock.visibility = View.VISIBLE
        } else {
            bp.visibility = View.VISIBLE
            keyboard.visibility = View.VISIBLE
            dock.visibility = View.GONE
        }

        initDockViews()
    }

    /**
     * Rebinds the grid so items pick up the new color, then passes it to the panel.
     */
    override fun setupThemeColor(color: Int) {
        super.setupThemeColor(color)
        dockAdapter.notifyDataSetChanged()
        consoleStyle?.setTextColor2(color)
    }

    /**
     * Skips the rebind until the dock data has been loaded.
     */
    override fun setupTextColor() {
        super.setupTextColor()
        if (dockLoaded) {
            dockAdapter.notifyDataSetChanged()
        }
    }

    override fun setupConsoleThemeColor(color1: Int, color2: Int) {
        super.setupConsoleThemeColor(color1, color2)
        consoleStyle?.onResize(color1, color2)
    }

    /**
     * Keeps the dock in step with app add and remove events; events with a null pipe are ignored.
     */
    override fun onAppAddEvent(event: OnAppAddEvent) {
        super.onAppAddEvent(event)
        if (event.pipe != null)
            dockAdapter.addData(event.pipe)
    }

    override fun onAppRemoveEvent(event: OnAppRemoveEvent) {
        super.onAppRemoveEvent(event)
        if (event.pipe != null) {
            dockAdapter.remove(event.pipe)
        }
    }

    override fun onIconPackAppliedEvent(event: IconPackAppliedEvent) {
        super.onIconPackAppliedEvent(event)
        refreshDock()
    }

    /**
     * Uses the data size as the child index, which matches the RecyclerView child only while the
     * first item is laid out at child 0. Returns null for empty data or an out-of-range child.
     */
    fun getLastChildView(): View? {
        return if (dockAdapter.data.isNotEmpty()) {
            recyclerView.getChildAt(dockAdapter.data.size - 1)
        } else {
            null
        }
    }

    /**
     * The adapter data is set inside the panel's show callback, so nothing is set while
     * consoleStyle is null.
     */
    open fun setDockPipes(pipes: ArrayList<Pipe>) {
        consoleStyle?.show {
            dockAdapter.setNewData(pipes)
        }
    }

    @Subscribe
    open fun onDockEnableChangeEvent(event: BoolPair) {
        dockEnabled = event.first
        refreshBanner(event.first)
    }

    /**
     * False switches to the keyboard panel and hides the back-to-dock button. True only shows the
     * button and does not switch panels. Either branch returns early when the button is missing.
     */
    fun refreshBanner(first: Boolean) {
        if (!first) {
            hideDockAndShowKeyboard()

            val backView = findViewById<View>(IdRes.btn_back_to_dock) ?: return
            backView.visibility = View.GONE
        } else {
            val backView = findViewById<View>(IdRes.btn_back_to_dock) ?: return
            backView.visibility = View.VISIBLE
        }
    }

    /**
     * Rebuilds the panel view and its grid for the new style, then reapplies the text color. The
     * empty show callback keeps the adapter's existing data.
     */
    @Subscribe
    open fun onConsoleStyleChangeEvent(index: Index) {
        dock.removeAllViews()
        consoleStyle = if (index.index == 0) DefaultDockPanel() else DockTerminalView()
        val v = consoleStyle!!.createView(that as Context, dock)
        dock.addView(v)
        initDockViews()

        consoleStyle!!.setTextColor2(themeTextColor)

        consoleStyle!!.show { }
    }

    /**
     * Both input-method overrides do nothing while the dock is visible.
     */
    override fun showInputMethod(forced: Boolean) {
        if (dockVisible)
            return
        super.showInputMethod(forced)
    }

    override fun hideInputMethod(isForced: Boolean) {
        if (dockVisible)
            return
        super.hideInputMethod(isForced)
    }

    /**
     * A new-theme flag stored in configurations triggers onNewTheme with no URL, which leads to
     * the dock highlight path when the dock is visible.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (configurations.hasNewThemes())
            onNewTheme()
    }

    /**
     * Returns the grid child at the first data index whose PRI id equals pid. This is null when
     * nothing matches or that child is not attached.
     */
    fun findDockViewByPipeId(pid: Int): View? {
        val data = dockAdapter.data
        data.forEachIndexed { index, pipe ->
            val p = PRI.parse(pipe.executable)?.id
            if (p == pid) {
                return recyclerView.getChildAt(index)
            }
        }

        return null
    }

    /**
     * The dock loads here only when no animation is expected; otherwise setupDockPipes is not
     * started by this method.
     */
    override fun onSystemReady() {
        super.onSystemReady()

        if (isNotAnimating) {
            setupDockPipes()
        }
    }

    open val isNotAnimating: Boolean
        get() = !isShouldAnimate

    /**
     * Removes any pending retry so setupDockPipes does not run after the activity is destroyed.
     */
    override fun onDestroy() {
        dockHandler.removeCallbacks(setupDockRunnable)
        super.onDestroy()
    }

    /**
     * While the dock is visible, only the status bar is hidden and the superclass handling is
     * skipped.
     */
    override fun onInputMethodReady() {
        if (dockVisible)
            hideStatusBar()
        else
            super.onInputMethodReady()
    }

}
