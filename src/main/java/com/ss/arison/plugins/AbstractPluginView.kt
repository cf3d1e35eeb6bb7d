/*
 * Builds and drives one plugin card that sits in a numbered slot. createView inflates one of three
 * layouts and wires the config button, and start then runs an optional terminal intro before
 * adding the subclass's content view. When the plugin isn't owned, scheduleAutoShow overlays a
 * lock screen, and tapping it runs a chain of unlock offers through the IConfigBridge, IPremium,
 * IDialog and ITutorial roles that the host context or console may implement. Unlocking stores the
 * plugin id for the slot in PluginSettings and posts events on the default EventBus. Other
 * instances receive those events after registerEvents and unlock the slot they match. The premium
 * and purchased flags gate both the picker's lock layers and the unlock paths; they are read at
 * construction, again in scheduleAutoShow, and changed by ToggleState events.
 */
package com.ss.arison.plugins

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.util.DisplayUtil
import com.ss.aris.open.console.Console
import com.ss.aris.open.util.Logger
import com.ss.arison.AppResources
import com.ss.berris.BillingManager
import com.ss.berris.IDialog
import com.ss.berris.IPremium
import com.ss.berris.OriginInfo
import com.ss.berris.analytics.Analytics
import com.ss.berris.events.ToggleState
import com.ss.views.TerminalConsoleView
import com.takusemba.spotlight.OnSpotlightStateChangedListener
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.shape.Circle
import com.takusemba.spotlight.target.SimpleTarget

import app.common.AppConfig
import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.bridge.ITutorial
import indi.shinado.piping.config.InternalConfigs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Base class for plugin views that can be locked and unlocked
 * through the config bridge flows.
 */
abstract class AbstractPluginView(
    val context: Context,
    val console: Console,
    private val parent: ViewGroup?
) {

    // region Fields

    lateinit var view: View
    /**
     * These views are assigned only in createView, so applyColors, showLock, unlock, start and
     * displayTutorial all need createView to have run first.
     */
    lateinit var content: ViewGroup
    lateinit var button: ImageView
    lateinit var contentView: View
    /**
     * Not assigned in this class; scheduleAutoShow, unlock and the earn-points flow read it, so
     * the owner must set it before calling them or they throw
     * UninitializedPropertyAccessException.
     */
    lateinit var plugin: PluginInfo

    private var titleView: TextView? = null
    private var terminalView: TerminalConsoleView? = null

    private var paused = false
    private var started = false
    /**
     * Set just before unregistering; the delayed lock in scheduleAutoShow checks it so a detached
     * card never shows its lock.
     */
    private var released = false

    /**
     * Runs after a plugin is applied from the picker, after the dialog is dismissed; the default
     * does nothing.
     */
    private var callback: () -> Unit = {}

    /**
     * Defaults to 0. unlock treats only 1 as the first slot, so any other value picks slot 1 as
     * "the other".
     */
    private var slotId: Int = 0
    private var autoShow = false
    private var singleLayout = false
    private var scheduled = false

    val config: AppConfig = AppConfig()
    val configs: InternalConfigs = InternalConfigs(context)

    /**
     * Evaluated once at construction, so later config or first-use changes don't affect it for
     * this instance.
     */
    private val showTutorial: Boolean = config.getBoolean(AppConfig.ConfigKeys.setHomeToUnlockPlugin1st) &&
            configs.isFirstTimeUsing("tutorial_select_plugin")

    var textColor = Color.WHITE
        private set

    /**
     * True only when the context implements IPremium and reports a login; refreshed in
     * scheduleAutoShow and set by onPremiumChanged.
     */
    private var premium = context is IPremium && context.isLoggedIn()
        set(value) {
            field = value
        }
    private var purchased = context is IPremium && context.hasPendingPurchase()
        set(value) {
            field = value
        }
    /**
     * Starts true; onPause and detach clear it and onResume sets it again.
     */
    private var resumed = true

    abstract fun createContentView(parent: ViewGroup): View
    abstract fun getTitle(): String

    /**
     * Cast once at construction; null when the console doesn't implement SlotSelectListener.
     */
    private val slotListener: SlotSelectListener? = console as? SlotSelectListener
    private val maxSlots: Int = config.getInt(AppConfig.ConfigKeys.memoryWidgetBling)

    /**
     * A single adapter per card, reused by every openPluginDialog call and exposed through
     * getPluginAdapter.
     */
    private val pluginAdapter: BaseQuickAdapter<PluginInfo, BaseViewHolder> =
        object : BaseQuickAdapter<PluginInfo, BaseViewHolder>(
            AppResources.LayoutRes.item_plugin_preview
        ) {
            override fun convert(helper: BaseViewHolder, item: PluginInfo) {
                // The lock layer shows only when the item is unowned and the user isn't premium:
                // purchased=false, premium=false shows it, and either one true hides it. premium
                // is read at bind time, so onPremiumChanged must call notifyDataSetChanged to
                // refresh it.
                helper.setVisible(
                    AppResources.IdRes.layer_locked,
                    !item.purchased && !premium
                )
                helper.setImageResource(AppResources.IdRes.preview_image, item.iconRes)
            }
        }

    // endregion

    // region Setup

    fun setSlot(slot: Int) {
        slotId = slot
    }

    fun setAutoShow(value: Boolean) {
        autoShow = value
    }

    fun setSingleLayout(value: Boolean) {
        singleLayout = value
    }

    open fun applyColors(textColor: Int, bgColor: Int) {
        // Only a CardView root is recolored, with its bar tinted in the text color; other roots
        // are left unchanged.
        val root = view
        if (root is CardView) {
            root.setCardBackgroundColor(bgColor)
            view.findViewById<View>(AppResources.IdRes.bar)
                    .setBackgroundColor(textColor)
        }
    }

    // endregion

    // region Lifecycle

    open fun registerEvents() {
        // Required before the @Subscribe handlers below receive PluginUnlockedEvent or
        // ToggleState.
        EventBus.getDefault().register(this)
    }

    open fun unregisterEvents() {
        released = true
        EventBus.getDefault().unregister(this)
    }

    /**
     * Releases the plugin when its view leaves the slot or window: stops it and unregisters it.
     */
    open fun detach() {
        // Order: mark not resumed, run the onStop hook, then set released and leave the EventBus.
        resumed = false
        onStop()
        unregisterEvents()
    }

    open fun onStop() {
        logStep("onStop")
    }

    fun setOnAction(action: () -> Unit) {
        callback = action
    }

    open fun onStart() {
        logStep("onStart")
    }

    open fun onResume() {
        logStep("onResume")
        resumed = true
    }

    open fun onPause() {
        logStep("onPause")
        resumed = false
        paused = true
    }

    // endregion

    // region View Creation

    fun createView(): View {
        // singleLayout wins; otherwise console style 0 picks the plain layout and any other value
        // picks the terminal layout.
        val layoutId = when {
            singleLayout -> AppResources.LayoutRes.layout_new_plugin_single
            configs.consoleStyle == 0 -> AppResources.LayoutRes.layout_new_plugin
            else -> AppResources.LayoutRes.layout_new_plugin_terminal
        }
        // attachToRoot is false, so parent only supplies layout params and the caller must add the
        // returned view.
        view = LayoutInflater.from(context).inflate(layoutId, parent, false)
        button = view.findViewById(AppResources.IdRes.btn_config)
        titleView = view.findViewById(AppResources.IdRes.title)
        titleView?.typeface = Typeface.createFromAsset(context.assets, "beb.ttf")
        content = view.findViewById(AppResources.IdRes.content)
        // May be null in layouts without a terminal; start then skips the intro.
        terminalView = view.findViewById(AppResources.IdRes.terminal_console)

        titleView?.text = getTitle()

        button.setOnClickListener {
            logEvent("config", "click")
            openPluginDialog()
        }

        // A fresh AppConfig is read at creation time; when the flag is off, taps on the content
        // area do nothing.
        if (AppConfig().getBoolean(AppConfig.ConfigKeys.clickWidgetToChange)) {
            content.setOnClickListener {
                logEvent("config", "CLICK")
                openPluginDialog()
            }
        }

        // The content view is created now but added to content only later in showContent.
        contentView = createContentView(content)
        return view
    }

    // endregion

    // region Plugin Dialog

    fun openPluginDialog() {
        // The picker never opens in the single layout or when the context can't create dialogs.
        if (singleLayout) return
        if (context !is IDialog) return
        val provider = context as IDialog
        val dialog = provider.createDialog()
        dialog.setContentView(AppResources.LayoutRes.dialog_select_plugin)
        dialog.show()

        val recyclerView = dialog.findViewById<RecyclerView>(AppResources.IdRes.recyclerView)
        // Two-column grid of plugin previews.
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        setupPluginList(recyclerView, dialog)

        // Premium users don't see the go-premium button, though its listener is still attached
        // below.
        if (premium) {
            dialog.findViewById<View>(AppResources.IdRes.btn_go_premium).visibility = View.GONE
        }
        // Casts context to IPremium, so the host must implement it. The dismiss listener is
        // cleared before dismissing, so this path doesn't post the dismiss event.
        dialog.findViewById<View>(AppResources.IdRes.btn_go_premium).setOnClickListener {
            (context as IPremium).checkPurchase(false, "widget") {}
            dialog.setOnDismissListener {}
            dialog.dismiss()
        }
        // Only dismissals that nothing else handled, such as back or an outside tap, post this
        // OriginInfo.
        dialog.setOnDismissListener {
            EventBus.getDefault().post(OriginInfo("pnep"))
        }
    }

    private fun setupPluginList(recyclerView: RecyclerView, dialog: Dialog) {
        val plugins = PluginRepository.getPluginList()
        // Replaces the adapter's list on every opening.
        pluginAdapter.setNewData(plugins)

        // With 5dp at density 2 this gives 10px: 10px on top and 5px per side, so neighbouring
        // cells sit 10px apart.
        val spacing = DisplayUtil.dip2px(context, 5f).toFloat()
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                outRect.top = spacing.toInt()
                outRect.left = (spacing / 2).toInt()
                outRect.right = (spacing / 2).toInt()
            }
        })

        recyclerView.adapter = pluginAdapter
        // The listener keeps this dialog so that applying a plugin can close it.
        recyclerView.addOnItemTouchListener(PluginClickListener(dialog))
    }

    inner class PluginClickListener(private val dialog: Dialog?) : OnItemClickListener() {
        override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
            // Cleared before anything else, so any item tap suppresses the dismiss event, even
            // when nothing is applied.
            dialog?.setOnDismissListener {}
            val item = pluginAdapter.getItem(position) ?: return

            // Owned items and premium users apply at once. Otherwise an earn-points offer is keyed
            // by slot, for example "plugin2" for slot 2, and the plugin applies only on APPLIED.
            // Without IConfigBridge the tap does nothing further.
            if (item.purchased || premium) {
                logEvent("config", "free_apply")
                applyPlugin(item)
            } else if (context is IConfigBridge) {
                logEvent("config", "ep")
                val eventNumber = "plugin$slotId"
                (context as IConfigBridge).earnPoints(
                    eventNumber,
                    "drawable://${item.iconRes}",
                    false
                ) { result ->
                    logEvent("config", result.toString())
                    if (result == IConfigBridge.Status.APPLIED) {
                        applyPlugin(item)
                    }
                }
            }
        }

        private fun applyPlugin(item: PluginInfo) {
            logEvent("select", item.id.toString())
            // If neither listener exists, nothing is applied, but the dialog still closes and the
            // callback still runs.
            slotListener?.applyOption(slotId, item.id)
                ?: (console as? SlotSelectListener)?.applyOption(slotId, item.id)
            dialog?.dismiss()
            callback()
        }
    }

    // endregion

    // region Lock Screen & Unlock

    /**
     * Show the lock screen overlay with the terminal-style text animation.
     */
    open fun showLock() {
        // Fades in the lock overlay, plays its terminal text, then blinks a hint; afterwards a tap
        // starts the unlock flow.
        logStep("lock")
        logEvent("locked", "show")

        val lockArea = view.findViewById<View>(AppResources.IdRes.view_lock_area)
        lockArea.visibility = View.VISIBLE

        // The 200ms fade must finish before the lock terminal starts, and the terminal must finish
        // before the hint appears.
        lockArea.animate().alpha(1f).setDuration(200)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        lockArea.findViewById<TerminalConsoleView>(AppResources.IdRes.lock_terminal_console)
                                .start(true) {
                                    // Alpha goes from 1 to 0 over 400ms and reverses forever, so
                                    // the hint blinks until the lock area is hidden.
                                    val anim = AlphaAnimation(1f, 0f).apply {
                                        repeatCount = Animation.INFINITE
                                        repeatMode = Animation.REVERSE
                                        duration = 400
                                        interpolator = AccelerateInterpolator(3f)
                                    }
                                    this@AbstractPluginView.view.findViewById<View>(AppResources.IdRes.text).apply {
                                        visibility = View.VISIBLE
                                        startAnimation(anim)
                                    }
                                }
                    }
                }).start()

        // An empty listener makes the overlay clickable, so taps are consumed instead of reaching
        // the content below.
        lockArea.setOnClickListener {}
        lockArea.findViewById<View>(AppResources.IdRes.text_area).setOnClickListener {
            // Read on each tap, so config changes apply to the next tap.
            val goRu = configButtonUnlock()
            // With the premium-first flag, a purchase check runs first. PURCHASED and EARN_POINTS
            // do nothing here; other states fall through to the home-app or dialog offers. If the
            // context isn't IPremium, the tap does nothing.
            if (config.getBoolean(AppConfig.ConfigKeys.unlockPluginPremium1st)) {
                if (context is IPremium) {
                    (context as IPremium).checkPurchase(true, "widget") { state ->
                        when (state) {
                            BillingManager.PurchaseState.PURCHASED,
                            BillingManager.PurchaseState.EARN_POINTS -> {
                            }
                            else -> {
                                // The home-app offer appears only when the config allows it and
                                // the tutorial key is still first-time. "PF" and "P" tag which
                                // path led there.
                                if (goRu && configs.isFirstTimeUsing("tutorial_select_plugin")) {
                                    setHomeAppToUnlock("PF")
                                } else {
                                    showUnlockDialogs()
                                }
                            }
                        }
                    }
                }
            } else if (goRu && configs.isFirstTimeUsing("tutorial_select_plugin")) {
                setHomeAppToUnlock("P")
            } else {
                showUnlockDialogs()
            }
        }

        // The config button shows over the lock only in the plain, non-single layout.
        if (!singleLayout && configs.consoleStyle == 0) {
            button.visibility = View.VISIBLE
        }
    }

    /**
     * Unlock this plugin and store it in its slot.
     */
    open fun unlock(reportValue: String, then: (Int) -> Unit = { slot -> unlockSlot(slot) }) {
        // reportValue is logged and decides whether the other slot is offered. then receives the
        // other slot number.
        logEvent(reportValue, "unlock")

        val lockView = view.findViewById<View>(AppResources.IdRes.view_lock_area)
        lockView.visibility = View.GONE

        val slotStore = PluginSettings(context)
        // Persists this slot's plugin id before checking the other slot.
        slotStore.setSlot(slotId, plugin.id)

        if ("premium" != reportValue) {
            // Slot 1 maps to 2 and any other slot maps to 1. The follow-up runs only when that
            // slot is still -1. Premium unlocks skip it.
            val otherSlot = if (slotId == 1) 2 else 1
            if (slotStore.getSlot(otherSlot) == -1) {
                then(otherSlot)
            }
        }

        if (!singleLayout && configs.consoleStyle == 0) {
            button.visibility = View.GONE
        }

        // Posted on every unlock, whichever path led here.
        EventBus.getDefault().post(SlotUnlockedEvent(slotId))
    }

    /**
     * Offers earn-points for the other slot, using its default plugin's icon from resources, keyed
     * "unlock1" or "unlock2". APPLIED posts PluginUnlockedEvent, which the card in that slot
     * handles by calling unlock("theOther"). Because this card's slot was already stored, the
     * receiver finds it filled and doesn't offer it back.
     */
    private fun unlockSlot(slot: Int) {
        if (context is IConfigBridge) {
            val eventNumber = "unlock$slot"
            val pluginId = PluginRepository.findPluginById(
                if (slot == 1) context.resources.getInteger(AppResources.IntegerIds.slot1_default_id)
                else context.resources.getInteger(AppResources.IntegerIds.slot2_default_id)
            )

            (context as IConfigBridge).earnPoints(eventNumber, "drawable://${pluginId.iconRes}", true) { result ->
                logEvent("locked", "${eventNumber}_$result")
                if (result == IConfigBridge.Status.APPLIED) {
                    postUnlockEvent(slot)
                } else if (result == IConfigBridge.Status.AD_NOT_DISPLAYED) {
                    // With keys like "unlock2", the second argument is true.
                    EventBus.getDefault().post(OriginInfo("epngt", eventNumber != "plugin_free"))
                } else if (eventNumber == "plugin") {
                    if (context is IPremium) {
                        (context as IPremium).checkPurchase(false, "tooManyVideos") {}
                    }
                }
            }
        }
    }

    private fun postUnlockEvent(slot: Int) {
        EventBus.getDefault().post(PluginUnlockedEvent(slot))
    }

    /**
     * Show the lock-screen unlock dialog flow (FreeMethod → SetHome → RateUs → EarnPoints).
     */
    private fun showUnlockDialogs() {
        if (context is IConfigBridge) {
            logEvent("locked", "go")
            // Short-circuit chain: each show method returns true once it displays, which stops the
            // chain. Earn points runs only when free method, set home and rate us all decline.
            if (!showFreeMethodDialog(context) && !showSetHomeDialog(context) && !showRateUsDialog()) {
                showEarnPointsDialog(context)
            }
        }
    }

    private fun configButtonUnlock(): Boolean {
        // Reads the same key as the premium-first flag, but through the suffix variant with a
        // default of false.
        return config.getBooleanWithSuffix(
            context, AppConfig.ConfigKeys.unlockPluginPremium1st, false
        )
    }

    private fun shouldShowTutorial(): Boolean {
        // The base isTutorialDue returns false, so this is false unless a subclass overrides it.
        return config.getBoolean(AppConfig.ConfigKeys.showPTutorialOnStart) && isTutorialDue()
    }

    open fun isTutorialDue(): Boolean = false

    // endregion

    // region Monetization Flows

    private fun showFreeMethodDialog(ctx: Context): Boolean {
        val bridge = ctx as IConfigBridge
        // The dialog shows while the recorded display count is below max. With the default of 1,
        // it shows only while the count is 0.
        val max = config.getIntWithSuffix(ctx, AppConfig.ConfigKeys.showFreeMethodMax2, 1)
        if (configs.getCampaignDisplayTimes("free_method_dialog") < max) {
            logEvent("locked", "FM_show")
            configs.updateCampaignLastDisplayTime("free_method_dialog")
            bridge.showFreeMethodDialog("PL2") { freeStatus ->
                if (!purchased) {
                    if (freeStatus == IConfigBridge.Status.GO_EARN_POINTS) {
                        if (showSetHomeDialog(ctx)) return@showFreeMethodDialog
                    }
                    EventBus.getDefault().post(OriginInfo("fmed"))
                }
            }
            return true
        }
        return false
    }

    private fun showRateUsDialog(): Boolean {
        // The default of 0 means this never shows unless config raises the limit.
        val max = config.getIntWithSuffix(context, AppConfig.ConfigKeys.showRateUsMax2, 0)
        if (configs.getCampaignDisplayTimes("rate_us_unlock_dialog") < max) {
            configs.updateCampaignLastDisplayTime("rate_us_unlock_dialog")
            logEvent("locked", "RU_show")
            (context as IConfigBridge).rateUs { ru ->
                logEvent("locked", "RU_$ru")
                if (ru) {
                    // A successful rating unlocks this slot and unlocks the other slot directly
                    // through the event, with no further offer.
                    unlock("PL2_RU") { slot -> postUnlockEvent(slot) }
                }
            }
            return true
        }
        return false
    }

    private fun showSetHomeDialog(ctx: Context): Boolean {
        // The default of 0 disables this offer unless config raises the limit.
        val max = config.getIntWithSuffix(ctx, AppConfig.ConfigKeys.showSetHomeMax2, 0)
        if (configs.getCampaignDisplayTimes("set_home_unlock_dialog") < max) {
            logEvent("locked", "setH_show")
            configs.updateCampaignLastDisplayTime("set_home_unlock_dialog")
            setHomeAppToUnlock("PL2")
            return true
        }
        return false
    }

    /**
     * The default callback unlocks with from as the report tag on success, and the other slot
     * unlocks through the event. Casts context to IDialog, so the host must implement it.
     */
    private fun setHomeAppToUnlock(from: String, callback: (Boolean) -> Unit = { if (it) unlock(from) { slot -> postUnlockEvent(slot) } }) {
        val provider = context as IDialog
        val dialog = provider.createDialog()
        dialog.setContentView(
            LayoutInflater.from(context).inflate(
                AppResources.LayoutRes.dialog_set_default_home_free_unlock, null
            )
        )
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialog.setCancelable(false)
        dialog.show()

        dialog.findViewById<View>(AppResources.IdRes.btn_negative)?.setOnClickListener {
            dialog.dismiss()
            // With the default callback, false leaves the lock in place.
            callback(false)
        }
        dialog.findViewById<View>(AppResources.IdRes.btn_positive)?.setOnClickListener {
            dialog.dismiss()
            // Without an ITutorial console, the dialog closes and nothing else happens.
            if (console is ITutorial) {
                (console as ITutorial).goSetDefaultHomeApp(from) { status ->
                    callback(status)
                }
            }
        }
    }

    private fun showEarnPointsDialog(ctx: Context) {
        val eventNumber = "EP"
        val bridge = ctx as IConfigBridge
        logEvent("locked", "EP_show")

        // APPLIED unlocks with "EP_apply". Other outcomes unlock with "EP_M" only when
        // shouldShowTutorial is true, which in the base class is never. AD_NOT_DISPLAYED also
        // posts OriginInfo.
        bridge.earnPoints(eventNumber, "drawable://${plugin.iconRes}", true) { status ->
            logEvent("locked", "EP_$status")
            var tag: String
            if (status == IConfigBridge.Status.APPLIED) {
                tag = "EP_apply"
            } else if (status == IConfigBridge.Status.AD_NOT_DISPLAYED) {
                if (shouldShowTutorial()) {
                    unlock("EP_M")
                }
                EventBus.getDefault().post(OriginInfo("epngt", eventNumber != "plugin_free"))
                return@earnPoints
            } else {
                if (!shouldShowTutorial()) {
                    if (eventNumber == "plugin" && ctx is IPremium) {
                        ctx.checkPurchase(false, "tooManyVideos") {}
                    }
                    return@earnPoints
                }
                tag = "EP_M"
            }
            unlock(tag)
        }
    }

    // endregion

    // region Content

    open fun start(then: () -> Unit) {
        logStep("start")
        // Detaches contentView from any earlier start, so showContent can add it again without it
        // already having a parent.
        content.removeAllViews()
        if (terminalView != null) {
            if (isConsoleEnabled()) {
                // Content appears only after the terminal intro finishes. The return prevents a
                // second showContent.
                terminalView!!.start(false) {
                    showContent(then)
                }
                return
            }
            // Without the console, the terminal is hidden and content shows at once.
            terminalView!!.visibility = View.GONE
        }
        showContent(then)
    }

    open fun isConsoleEnabled(): Boolean = true

    fun setPaused(value: Boolean) {
        paused = value
    }

    open fun setTextColor3(color: Int) {
        // Stored for subclasses through the textColor getter, then pushed to the title and
        // terminal.
        textColor = color
        titleView?.setTextColor(textColor)
        terminalView?.setColor(textColor)
    }

    fun getSlotId(): Int = slotId

    private fun logStep(step: String) {
        Logger.d(javaClass.simpleName, step)
    }

    private fun logEvent(from: String, to: String) {
        Analytics.logEvent(context, "PL2", from, to)
    }

    /**
     * Order: show the title, add the content, run the caller's then, mark started, then run the
     * onStart hook.
     */
    private fun showContent(then: () -> Unit) {
        titleView?.visibility = View.VISIBLE
        content.addView(contentView)
        then()
        started = true
        onStart()

        // After content shows, the config button stays visible only in the terminal, non-single
        // layout.
        button.visibility = if (singleLayout || configs.consoleStyle == 0) View.GONE else View.VISIBLE
    }

    private fun displayTutorial(then: () -> Unit = {}) {
        logEvent("plugin", "tutorial")
        // Takes the size from the button's width, so the button must already be laid out; the
        // context must be an Activity.
        val width = button.width.toFloat()
        val act = context as Activity
        val b = SimpleTarget.Builder(act)
            .setPoint(button)
            .setShape(Circle(width))
            .setTitle(context.getString(AppResources.StringRes.tutorial_plugin_more_title))
            .setDescription(context.getString(AppResources.StringRes.tutorial_plugin_more_content))
            .build()

        Spotlight.with(context as Activity)
            .setOverlayColor(AppResources.ColorRes.background)
            .setDuration(200L)
            .setAnimation(DecelerateInterpolator(2f))
            .setTargets(b)
            .setOnSpotlightStateListener(object : OnSpotlightStateChangedListener {
                override fun onStarted() {}
                override fun onEnded() {
                    // Runs when the spotlight closes, including on an outside touch.
                    then()
                }
            })
            .setClosedOnTouchedOutside(true)
            .start()
    }

    fun scheduleAutoShow(showFm: Boolean) {
        scheduled = true
        // Refreshed here so the check below and later dialogs use current purchase state.
        premium = context is IPremium && context.isLoggedIn()
        purchased = context is IPremium && context.hasPendingPurchase()
        // A Handler bound to the calling thread's Looper, so this must be called on a thread with
        // one, such as the main thread.
        val h = Handler()
        // The lock is scheduled only for an unowned plugin with autoShow on and no pending
        // purchase. It appears 300ms later, and the tutorial follows 500ms after that when
        // showTutorial and showFm are both true.
        if (!plugin.purchased && autoShow && !purchased) {
            h.postDelayed({
                if (released) return@postDelayed
                showLock()
                if (showTutorial && showFm) {
                    h.postDelayed({
                        displayTutorial()
                    }, 500)
                }
            }, 300)
        }
    }

    // endregion

    // region Events

    @Subscribe
    fun onPluginUnlocked(event: PluginUnlockedEvent) {
        // Every registered card receives the event; only the one whose slot matches unlocks.
        if (slotId == event.slot) {
            unlock("theOther")
        }
    }

    @Subscribe
    fun onPremiumChanged(event: ToggleState) {
        // isVisible marks a purchase and isEnabled also grants premium and rebinds the picker. A
        // visible lock then unlocks with "premium", which skips offering the other slot.
        if (event.isVisible) {
            purchased = event.isVisible
            if (event.isEnabled) {
                premium = event.isEnabled
                if (premium) {
                    pluginAdapter.notifyDataSetChanged()
                }
            }
            if (view.findViewById<View>(AppResources.IdRes.view_lock_area).visibility == View.VISIBLE) {
                unlock("premium")
            }
        }
    }

    // endregion

    // region Accessors

    fun isPaused(): Boolean = paused
    fun isPremium(): Boolean = premium
    fun isPurchased(): Boolean = purchased
    fun isResumed(): Boolean = resumed

    /**
     * Returns the same adapter instance that the picker dialog uses.
     */
    fun getPluginAdapter(): BaseQuickAdapter<PluginInfo, BaseViewHolder> = pluginAdapter
    fun getSlotListener(): SlotSelectListener? = slotListener

    // endregion
}
