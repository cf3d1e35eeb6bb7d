/*
 * Adds a sliding-up app drawer to a theme-preview launcher. onSystemReady finds the panel and
 * drawer views, then setupButtons and loadApps fill them, in that order, because both need
 * drawerView. Apps are sorted by a one-letter index key that also drives the letter side bar and
 * where new installs are placed. A banner slot is chosen by refreshBanner from a set-home prompt,
 * an ad, a rate-us card or a fallback ad, each capped by remote config. A set-default-home flow
 * spans goSetDefaultHomeApp, onResume and showSetHomeDialog through the shared awaitingHomeResult
 * and homeCallback fields.
 */
package com.ss.arison

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.view.menu.MenuPopupHelper
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.quicksidebar.QuickSideBarTipsView
import com.bigkoo.quicksidebar.QuickSideBarView
import com.bigkoo.quicksidebar.listener.OnQuickSideBarTouchListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.arison.dock.BaseDockLauncher
import com.ss.arison.dock.SetHomeHintActivity
import com.ss.arison.configs.ThemeBundleBuilder
import com.ss.arison.multiple.BaseThemePreviewLauncher
import com.ss.berris.IDialog
import com.ss.berris.analytics.Analytics
import com.ss.berris.ads.AdSettings
import com.ss.berris.home.HomeLauncherChecker
import com.ss.berris.impl.AppUtils
import com.ss.common.Logger
import com.ss.common.ads.AbsAdsAgent
import com.ss.common.ads.AdsFactory
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.shape.Circle
import com.takusemba.spotlight.target.SimpleTarget
import app.common.AppConfig

import indi.shinado.piping.abstraction.TerminalHelper
import indi.shinado.piping.bridge.ICampaignBridge
import indi.shinado.piping.bridge.ITutorial
import indi.shinado.piping.pipes.impl.search.applications.ApplicationPipe
import indi.shinado.piping.pipes.system.AppInstallChangeEvent
import indi.shinado.piping.pipes.system.AppManager
import indi.shinado.piping.utils.WebsiteUtil

import org.greenrobot.eventbus.Subscribe

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class BaseAppDrawerLauncher : BaseThemePreviewLauncher(), SlotSelectListener, ITutorial {

    private var slidingPanel: SlidingUpPanelLayout? = null
    private var infoLayout: View? = null
    private var layoutInflater: LayoutInflater? = null
    private var drawerView: View? = null
    private var appRecycler: RecyclerView? = null
    private var menuAppGroup: ViewGroup? = null

    private var showRateUs: Boolean = false

    /**
     * Counts the home-result checks made in onResume; the first check logs a 0 prefix and every
     * later one logs 1.
     */
    private var homeSetCount = 0

    /**
     * Set before leaving to pick a home app and read once by the next onResume; homeCallback holds
     * the caller's continuation until it gets true or false.
     */
    private var awaitingHomeResult = false
    private var homeSettingKey: String = ""
    private var homeCallback: (Boolean) -> Unit = {}

    /**
     * Computed once in onInitCreate; when true, the long-tap tutorial in onDrawerShown is skipped.
     */
    private var multipleHomeApps = false

    private var dragLayer: View? = null
    private var dragIcon: ImageView? = null

    private var guideShowing: Boolean = false
    /**
     * Inside this class iconCache is read and written only from tasks on this one-thread executor,
     * so those accesses never overlap.
     */
    val iconExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    val iconCache = HashMap<String, Drawable>()
    val mainHandler = Handler()
    /**
     * Maps an index key to the adapter position of its first app; setupSideBar only adds absent
     * keys, so it must be cleared before a recount.
     */
    private val letterPositions = HashMap<String, Int>()

    private var feedAd: AbsAdsAgent? = null
    private var adLoading = false
    private var adDisplayed = false

    /**
     * -1 means no banner has been chosen yet; the ids below also suffix the config keys that cap
     * how often each banner shows.
     */
    private var currentBanner = -1
    private val rateUsBanner = 1
    private val campaignBanner = 2
    private val fallbackAdBanner = 3
    private val adBanner = 4

    /**
     * Used as the id of the set-home banner (0), not as a counter.
     */
    private var bannerShownSetHome = 0

    private var adPlacement = AdSettings.appDrawerType

    override fun onInitCreate() {
        super.onInitCreate()

        // Premium users are treated as having no competing home app.
        multipleHomeApps = hasOtherHomeApps() && !AppUtils.isPremium()
    }

    private fun onPanelCollapsed() {
        debugLog("collapsed. change banner")
        refreshBanner(false)
    }

    private fun hasOtherHomeApps(): Boolean {

        val homeIntent = Intent("com.ss.aris.start")
        homeIntent.addCategory(Intent.CATEGORY_DEFAULT)
        val list = that.packageManager.queryIntentActivities(homeIntent, 0)

        // More than one activity answering the custom start action in the default category counts
        // as other home apps being present.
        return (list?.size ?: 0) > 1
    }

    private fun setupButtons() {
        val view = drawerView
        // drawerView is assigned in onSystemReady, so this does nothing if called before that.
        if (view == null) {
            return
        }

        infoLayout = view.findViewById(R.id.drawer_info_layout)
        // Throws if the drawer layout has no info layout.
        menuAppGroup = infoLayout!!.findViewById(R.id.menu_app_group)

        view.findViewById<View>(R.id.btn_themes).setOnClickListener {
            TerminalHelper.go(that, 2, 1048592)
        }

        view.findViewById<View>(R.id.btn_wallpaper).setOnClickListener {

            Intent(Intent.ACTION_SET_WALLPAPER).also {
                that.startActivity(Intent.createChooser(it, "Select Wallpaper"))
            }
        }

        view.findViewById<View>(R.id.btn_setting).setOnClickListener {

            TerminalHelper.go(that, null, 1, ThemeBundleBuilder().createThemeBundle(that, this, getPackageName()), 1048592)
        }

        // The first banner pass uses fromSlidePanel false, so the panel state does not block an
        // ad.
        refreshBanner(false)
    }

    private fun onDrawerShown() {
        Analytics.logAction(that, "drawer", "show")

        // Records that the current banner was seen; the key has the same prefix-plus-id form that
        // isBannerAvailable reads. Rate-us logs RateUs, id 0 logs banner, and other ids log with
        // an empty key.
        if (currentBanner != -1) {
            logEvent(when {
                currentBanner == rateUsBanner -> "RateUs"
                currentBanner == bannerShownSetHome -> "banner"
                else -> ""
            }, "show")
            val key = AppConfig.admobTimeoutMS + currentBanner.toString()
            debugLog("banner update: $currentBanner")
            globalConfig.updateCampaignLastDisplayTime(key)
        }


        if (!multipleHomeApps) {
            if (globalConfig.isFirstTimeUsing("long_tap_to_add")) {
                // Relies on loadApps having set appRecycler; with an empty list getChildAt(0) is
                // null and no tutorial appears. The spotlight circle is sized from the icon's
                // width.
                val rst = appRecycler!!.getChildAt(0)?.findViewById<View>(R.id.drawer_icon)
                rst?.let {
                    val w = rst.width.toFloat()

                    val target1 = SimpleTarget.Builder(that)
                            .setPoint(rst)
                            .setShape(Circle(w))
                            .setTitle(getString(R.string.tutorial_long_tap_title))
                            .setDescription(Html.fromHtml(getString(R.string.tutorial_long_tap_content)))
                            .build()

                    Spotlight.with(that).setOverlayColor(R.color.background).setDuration(200L).setAnimation(DecelerateInterpolator(2f))
                            .setTargets(target1).setClosedOnTouchedOutside(true).start()
                }
            }
        }
    }

    private fun showSetHomeDialog() {

        // Throws ClassCastException if that does not implement IDialog.
        val dialog = (that as IDialog).createDialog()
        dialog.setContentView(R.layout.dialog_set_default_home_guide)
        dialog.show()

        val message1 = dialog.findViewById<TextView>(R.id.message1)
        message1.text = Html.fromHtml(that.getString(R.string.default_home_app_message1, that.getString(R.string.app_name)))
        val message2 = dialog.findViewById<TextView>(R.id.message2)
        message2.text = Html.fromHtml(that.getString(R.string.default_home_app_message2, that.getString(R.string.app_name)))

        // Retrying sets awaitingHomeResult again, so the next onResume checks the home state once
        // more and can show this dialog again.
        dialog.findViewById<View>(R.id.btn_positive).setOnClickListener {
            logEvent(homeSettingKey, "try2")
            openSetHomeHint(false)
            awaitingHomeResult = true
            dialog.dismiss()
        }

        // Declining and cancelling both report false to the stored callback.
        dialog.findViewById<View>(R.id.btn_negative).setOnClickListener {
            homeCallback.invoke(false)
            dialog.dismiss()
        }

        dialog.setOnCancelListener {
            homeCallback.invoke(false)
        }
    }

    private fun loadApps() {
        val view = drawerView
        if (view == null) {
            return
        }

        val progressBar = view.findViewById<View>(R.id.progressBar)
        // The progress bar is hidden before the list is built, since loading runs synchronously
        // here.
        progressBar.visibility = View.GONE

        val pipes = loadApplications()
        // appRecycler is first set here; onDrawerShown and onAppInstallChange rely on it.
        appRecycler = drawerView!!.findViewById(R.id.app_drawer)
        setupRecycler(appRecycler!!, pipes)
        setupSideBar(appRecycler!!, pipes)
    }

    private fun hideInfoLayout() {
        guideShowing = false
        infoLayout!!.visibility = View.GONE
    }

    @SuppressLint("ClickableViewAccessibility", "RestrictedApi")
    private fun showAppMenu(
        position: Int,
        view: View,
        event: MotionEvent
    ) {
        val menu = MenuBuilder(that)
        MenuInflater(that).inflate(R.menu.menu_app_popup, menu as Menu)

        val popup = MenuPopupHelper(that, menu, view)
        popup.setForceShowIcon(true)
        menu.setCallback(object : MenuBuilder.Callback {
            override fun onMenuModeChange(menu: MenuBuilder) {
            }

            override fun onMenuItemSelected(menu: MenuBuilder, item: MenuItem): Boolean {
                // The row is looked up by the position captured at long-press time, when an item
                // is selected.
                val pipe = appAdapter.data[position]

                when (item.itemId) {
                    R.id.add -> {
                        // If the dock refuses the app, the menu stays handled and no tutorial is
                        // shown.
                        if (!addPipeToDock(pipe)) {
                            return true
                        }

                        if (configurations.isFirstTimeUsing("add_app_to_folder") || AppUtils.isPremium()) {

                            if (this@BaseAppDrawerLauncher is BaseDockLauncher) {

                                // Hides the drawer and waits 500 ms so the dock can lay out the
                                // new icon before the spotlight targets its last child.
                                slidingPanel?.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN)

                                Handler().postDelayed({

                                    val rst = (this@BaseAppDrawerLauncher as BaseDockLauncher).getLastChildView()
                                    rst?.let {
                                        val w = rst.width.toFloat()

                                        val target1 = SimpleTarget.Builder(that)
                                                .setPoint(rst)
                                                .setShape(Circle(w))
                                                .setTitle(getString(R.string.tutorial_app_added))
                                                .setDescription(Html.fromHtml(getString(R.string.tutorial_app_added_content)))
                                                .build()

                                        Spotlight.with(that)
                                                .setOverlayColor(R.color.background).setDuration(200L).setAnimation(DecelerateInterpolator(2f))
                                                .setTargets(target1).setClosedOnTouchedOutside(true).start()
                                    }
                                }, 500)
                            }
                        }
                    }
                    R.id.uninstall -> {
                        AppManager.uninstall(that, pipe.executable)
                    }
                    R.id.info -> {
                        AppManager.info(that, pipe.executable)
                    }
                }
                return true
            }
        })

        popup.show()

        // Cancels any panel drag begun by the same long-press touch.
        slidingPanel?.cancelDrag()
    }

    private fun loadBannerAd(b: ViewGroup) {

        // The slot stays hidden until an ad or campaign arrives; if requestAd returns early
        // without calling back, it stays hidden.
        b.visibility = View.GONE

        requestAd {

            // Skips touching views once the activity is destroyed.
            if (destroyed) {
                applyKeyboardSettings("ad loaded but destroyed")
                return@requestAd
            }

            applyKeyboardSettings("ad loaded")

            if (it == null) {
                // When no ad is available, a campaign is tried if that implements ICampaignBridge;
                // only a successful display relabels the slot as campaignBanner.
                if (that is ICampaignBridge) {
                    (that as ICampaignBridge).displayCampaign(b, AppConfig.campaignVipFailed2, "drawer", {
                        currentBanner = campaignBanner
                        b.visibility = View.VISIBLE
                    }, {
                        b.visibility = View.GONE
                    })
                } else {
                    b.visibility = View.GONE
                }
            } else {
                b.visibility = View.VISIBLE
                displayAd(it, b)
            }
        }
    }

    private fun loadApplications(): List<Pipe> {
        val all = (pipeManager.getBasePipeById(2) as ApplicationPipe).all
        // Sorts the list from ApplicationPipe in place by index key only, so apps sharing a key
        // keep their incoming order. Because '*' sorts before 'A', non-letter apps come first.
        all.sortWith(Comparator { o1, o2 ->
            val v1 = getIndexKey(o1)
            val v2 = getIndexKey(o2)
            v1.compareTo(v2)
        })
        return all
    }

    private fun setupSideBar(c: RecyclerView, pipes: List<Pipe>) {
        val quickSideBarView = drawerView!!.findViewById<QuickSideBarView>(R.id.quickSideBarView)
        val quickSideBarTipsView = drawerView!!.findViewById<QuickSideBarTipsView>(R.id.quickSideBarTipsView)
        val letters = ArrayList<String>()
        // Letters follow first occurrence, which is sorted order since pipes arrive sorted.
        // Example: keys [*, A, A, B] give letters [*, A, B] and positions *→0, A→1, B→3.
        var i = 0
        for (pipe in pipes) {
            val key = getIndexKey(pipe)
            if (!letterPositions.containsKey(key)) {
                letters.add(key)
                letterPositions[key] = i
            }
            i++
        }
        quickSideBarView.setLetters(letters)

        quickSideBarView.setOnQuickSideBarTouchListener(object : OnQuickSideBarTouchListener {
            override fun onLetterChanged(letter: String, position: Int, y: Float) {

                quickSideBarTipsView.setText(letter, position, y)

                //有触摸，定位到列表
                //滚动到一个指定的未知
                if (letterPositions.containsKey(letter)) {
                    val position = letterPositions[letter]?.toInt() ?: 0
                    (c.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
                }
            }

            override fun onLetterTouching(touching: Boolean) {
                quickSideBarTipsView.visibility = if (touching) View.VISIBLE else View.INVISIBLE
            }
        })
    }

    /**
     * Empties the banner slot and hides it; used by the set-home banner's dismiss button.
     */
    private class ClearAndHideListener(private val b: ViewGroup) : View.OnClickListener {

        override fun onClick(v: View?) {
            b.removeAllViews()
            b.visibility = View.GONE
        }
    }

    /**
     * fromSlidePanel is true only from onResume; setupButtons and onPanelCollapsed pass false.
     */
    private fun refreshBanner(fromSlidePanel: Boolean) {

        if (drawerView == null) {
            return
        }

        applyKeyboardSettings("change banner: $fromSlidePanel")
        val view = drawerView!!
        val b = view.findViewById<ViewGroup>(R.id.drawer_banner)
        // The slot is made visible before choosing, so an early return below leaves any existing
        // content showing.
        b.visibility = View.VISIBLE

        // Priority goes set-home prompt, then ad, then first-time rate-us, then fallback ad.
        // Example: from onResume with the panel collapsed, the ad branch fails, and if rate-us is
        // unavailable the else branch returns without loading anything.
        when {
            // isDefaultHome runs on every refresh.
            !isDefaultHome() && isBannerAvailable(bannerShownSetHome) -> show_set_home_banner(b)
            isBannerAvailable(adBanner)
                    && !(fromSlidePanel && slidingPanel?.panelState != SlidingUpPanelLayout.PanelState.EXPANDED)
                    && AdSettings.isEnabled(adPlacement) -> show_fallback_ad_banner(b, adBanner)
            globalConfig.isFirstTimeWith("tutorial_rate_us") && isBannerAvailable(rateUsBanner) -> show_rate_us_banner(b)
            else -> {

                if (fromSlidePanel) {
                    if (slidingPanel?.panelState != SlidingUpPanelLayout.PanelState.EXPANDED) {
                        return
                    }

                    if (!AdSettings.isEnabled(adPlacement)) {
                        return
                    }
                }

                show_fallback_ad_banner(b, fallbackAdBanner)
            }
        }
    }

    private fun show_rate_us_banner(b: ViewGroup) {
        currentBanner = rateUsBanner

        val banner = LayoutInflater.from(that).inflate(R.layout.drawer_banner_rate_us, b, false)
        banner.findViewById<View>(R.id.btn_positive).setOnClickListener {
            Analytics.logAction(that, "RateUs", "perfect")
            WebsiteUtil.start(that, "https://play.google.com/store/apps/details?id=${that.packageName}")
            b.removeAllViews()
            // Both buttons clear the same first-time key that refreshBanner checks, so rate-us is
            // not offered again.
            globalConfig.clearFirstTimeWith("tutorial_rate_us")
        }
        banner.findViewById<View>(R.id.btn_negative).setOnClickListener {
            Analytics.logAction(that, "RateUs", "bad")

            WebsiteUtil.sendEmail(that, "feedback@app.example", "Aris feedback", "")
            b.removeAllViews()
            globalConfig.clearFirstTimeWith("tutorial_rate_us")
        }

        b.removeAllViews()
        b.addView(banner)
    }

    private fun show_fallback_ad_banner(b: ViewGroup, bannerId: Int) {

        // currentBanner is set before loading; a campaign fallback in loadBannerAd may overwrite
        // it.
        currentBanner = bannerId
        b.removeAllViews()
        loadBannerAd(b)
    }

    private fun show_set_home_banner(b: ViewGroup) {

        currentBanner = bannerShownSetHome

        val banner = LayoutInflater.from(that).inflate(R.layout.drawer_banner_set_home, b, false)
        banner.findViewById<View>(R.id.btn_positive).setOnClickListener {
            // The passed callback ignores the result.
            goSetDefaultHomeApp("banner") {}
        }
        banner.findViewById<View>(R.id.btn_negative).setOnClickListener(ClearAndHideListener(b))

        b.removeAllViews()
        b.addView(banner)
    }

    private val appAdapter = object : BaseQuickAdapter<Pipe, BaseViewHolder>(R.layout.item_drawer) {

        override fun convert(helper: BaseViewHolder, item: Pipe) {
            helper.setText(R.id.drawer_label, item.displayName)

            val iconView = helper.getView<ImageView>(R.id.drawer_icon)
            // The tag records which app this recycled view currently shows, and the posted task
            // compares against it.
            iconView.setTag(R.id.drawer_icon, item.executable)
            iconExecutor.execute {
                var drawable = iconCache[item.executable]
                if (drawable == null) {
                    // The icon is built off the main thread on first use, then reused from the
                    // cache by executable.
                    drawable = item.iconDrawable
                    iconCache[item.executable] = drawable
                }

                mainHandler.post {
                    // A holder rebound to another app while the icon loaded keeps its newer tag,
                    // so the stale icon is dropped.
                    if (iconView.getTag(R.id.drawer_icon) == item.executable) {
                        helper.setImageDrawable(R.id.drawer_icon, drawable)
                    }
                }
            }
        }
    }

    private fun setupRecycler(view: RecyclerView, pipes: List<Pipe>) {
        appAdapter.setNewData(pipes)
        view.adapter = appAdapter
        view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        view.addOnItemTouchListener(object : OnItemClickListener() {

            override fun onSimpleItemClick(
                adpt: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // A tap runs the app's pipe; a long press opens the popup menu for that row.
                val observed: Pipe? = appAdapter.getItem(position)
                if (observed != null) {
                    observed.startExecution()
                }
            }

            override fun onItemLongClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int,
                event: MotionEvent
            ) {
                showAppMenu(position, view, event)
            }
        })
    }

    private fun displayAd(it: AbsAdsAgent, b: ViewGroup) {

        // Marks the display for tracking before building the view with the drawer ad id from
        // AppConfig.
        getAdTracker().onDisplay(adPlacement)
        adDisplayed = true

        applyKeyboardSettings("do display: ${adPlacement}")
        val view = it.createView(that, AppConfig().getInt(AppConfig.adIdAppDrawer))

        b.removeAllViews()
        b.addView(view)
    }

    private fun requestAd(b: (AbsAdsAgent?) -> Unit) {
        // Returns without calling b while a request is in flight or ads are skipped.
        if (adLoading) {
            return
        }

        if (shouldSkipAds()) {
            return
        }

        adLoading = true

        getAdTracker().onRequest(adPlacement)

        applyKeyboardSettings("loadFeedAd $adPlacement")
        adDisplayed = false
        // Each new request clears the previous agent and display flag.
        feedAd = null

        getAdTracker().onLoad(adPlacement)

        val agent = AdsFactory.createAdsAgent()

        if (agent != null) {
            applyKeyboardSettings("init")
            agent.initialize(that, AdSettings.getAdId(that, adPlacement))

            agent.setListener(object : AbsAdsAgent.Listener {
                override fun onAdLoaded(a: AbsAdsAgent?) {
                    // adLoading is reset on both load and error so a later refresh can request
                    // again.
                    adLoading = false

                    applyKeyboardSettings("onAdLoaded:${a?.getTitle()}")
                    getAdTracker().onLoad(adPlacement)

                    a?.let(b)
                }

                override fun onAdError(a: AbsAdsAgent?, error: String?) {
                    adLoading = false
                    // An error reports null, which makes loadBannerAd try the campaign fallback.
                    b(null)

                    applyKeyboardSettings("onError:$error")
                    getAdTracker().onError(adPlacement, error ?: "NULL")
                }
            })

            agent.loadAd()
        } else {
            applyKeyboardSettings("null")
        }
    }

    private fun getIndexKey(p: Pipe): String {
        // Uses the searchable name, falling back to the display name; an empty result gives '*'.
        var searchableString = p.searchableName.toString()
        if (searchableString.isEmpty()) {
            searchableString = p.displayName
        }
        if (searchableString.isNullOrEmpty()) {
            return "*"
        }
        // Only the uppercased first character counts, and anything outside A..Z maps to '*'.
        // Example: '123 Notes' gives '1', below 'A', so '*'; 'zoom' gives 'Z'; 'ß' uppercases to
        // 'SS', which lies between 'A' and 'Z' and is kept.
        var it = searchableString.substring(0, 1).uppercase()
        return if (it.compareTo("A") < 0 || it.compareTo("Z") > 0) {
            "*"
        } else it
    }

    /**
     * Only writes s to the log under the AppDrawerAds tag.
     */
    private fun applyKeyboardSettings(s: String) {
        Logger.d("AppDrawerAds", s)
    }

    private fun openSetHomeHint(fromBanner: Boolean) {
        val state = HomeLauncherChecker(that).requestHomeSelection()
        when (state) {
            // The hint screen is opened only for state 1; any other state does nothing.
            1 -> SetHomeHintActivity.starter.start(that, fromBanner)
            else -> {
            }
        }

    }

    private fun isBannerAvailable(i: Int): Boolean {

        //check max times
        val key = AppConfig.admobTimeoutMS + i.toString()
        // A banner is available while its shown count is below the remote maximum. Example: a max
        // of 3 with 3 displays gives false.
        val max = getRemoteConfig().getInt(key)
        val times = globalConfig.getCampaignDisplayTimes(key)
        debugLog("isBannerAvailable: $i, $max, $times")

        return max > times
    }

    fun logEvent(key: String, value: String) {
        // Example: goSetDefaultHomeApp("banner") logs T6_setH_banner_click.
        Analytics.logEvent(that, "T6_${key}_${value}")
    }

    fun hasMultipleHomeApps(): Boolean {
        return multipleHomeApps
    }

    override fun onComplete() {
        // Opens the drawer and hides the keyboard.
        slidingPanel?.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED)
        hideInputMethod(true)
    }

    fun isDefaultHome(): Boolean {
        val pm = that.packageManager
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        // Throws if no activity resolves the home intent; otherwise the resolved package is
        // compared with this app's.
        val resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)!!
        Logger.d("HOME_INTENT_PKG", resolveInfo.activityInfo.packageName)
        val currentHomePackage = resolveInfo.activityInfo.packageName
        return that.packageName == currentHomePackage
    }

    override fun goSetDefaultHomeApp(key: String, then: (Boolean) -> Unit) {
        homeSettingKey = "setH_$key"
        logEvent(homeSettingKey, "click")

        awaitingHomeResult = true
        // A later call replaces any callback still pending.
        homeCallback = then

        openSetHomeHint(true)
    }

    @Subscribe
    @SuppressLint("Range")
    fun onAppInstallChange(event: AppInstallChangeEvent) {

        val flag = event.flag
        val app = event.app

        // Flag 2 inserts; any other flag removes. Example: keys [*, A, B, B, D] with a new B app
        // find D at index 4 and insert there; a new E app finds none (-1) and is appended at 5.
        if (flag == 2) {
            // The app goes after every app whose key sorts with or before its own, as in
            // loadApplications.
            val key = getIndexKey(app)
            val position = appAdapter.data.indexOfFirst { getIndexKey(it) > key }
            appAdapter.addData(if (position < 0) appAdapter.data.size else position, app)
        } else {
            appAdapter.remove(app)
        }
        // Either way the rows after the change moved: the sidebar's letter positions are recounted.
        letterPositions.clear()
        appRecycler?.let { setupSideBar(it, appAdapter.data) }
    }

    override fun onResume() {
        super.onResume()

        // Consumes the flag once; the first check with state 1 logs, for example,
        // T6_setH_banner_0_1.
        if (awaitingHomeResult) {
            awaitingHomeResult = false

            val state = HomeLauncherChecker(that).homeState
            debugLog("settingHomeApp: $state")
            logEvent(homeSettingKey, "${if (homeSetCount == 0) 0 else 1}_$state")

            if (state == 1) {
                homeCallback(true)
            } else {
                showSetHomeDialog()
            }

            homeSetCount++
        }

        // Runs after every resume, with the panel-state limits for ads.
        refreshBanner(true)
    }

    override fun onBackKeyPressed(): Boolean {

        // An open guide is closed first, then an expanded drawer is hidden; only otherwise does
        // the base class handle back.
        if (guideShowing) {
            hideInfoLayout()
            return true
        }
        if (slidingPanel?.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingPanel?.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN)
            return true
        }
        return super.onBackKeyPressed()
    }

    override fun onSystemReady() {
        super.onSystemReady()
        showRateUs = !AppUtils.isRateUsHidden() && configurations.isFirstTimeWith("rate_us")

        layoutInflater = LayoutInflater.from(that)
        // The panel must be found before the listeners below are added.
        slidingPanel = findViewById(R.id.slidingUpPanel)

        slidingPanel?.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {
            }

            override fun onPanelStateChanged(
                panel: View,
                previousState: SlidingUpPanelLayout.PanelState?,
                newState: SlidingUpPanelLayout.PanelState?
            ) {
                // Collapsing shows the keyboard and refreshes the banner; expanding logs and may
                // show the tutorial.
                if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    showInputMethod(true)
                    onPanelCollapsed()
                } else if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    onDrawerShown()
                }

            }
        })

        drawerView = findViewById(R.id.drawer)

        dragLayer = findViewById(R.id.drag_layer)
        dragIcon = findViewById(R.id.drag_icon)

        findViewById<SlidingUpPanelLayout>(R.id.slidingUpPanel)?.addPanelSlideListener(object : SlidingUpPanelLayout.PanelSlideListener {
            override fun onPanelSlide(panel: View, slideOffset: Float) {
                // The dim alpha is slideOffset times 200, clamped to 0..255; an offset of 0.5
                // gives 100 and full expansion at 1 gives 200.
                val color: Int = Math.max(0, Math.min(255, (slideOffset * 200).toInt()))
                try {
                    drawerView?.setBackgroundColor(ColorUtils.setAlphaComponent(Color.BLACK, color))
                } catch (e: Exception) {
                    drawerView?.setBackgroundColor(Color.TRANSPARENT)
                }
            }

            override fun onPanelStateChanged(
                panel: View,
                previousState: SlidingUpPanelLayout.PanelState,
                newState: SlidingUpPanelLayout.PanelState
            ) {

            }
        })

        // setupButtons and loadApps both need drawerView, found above; loadApps also sets
        // appRecycler.
        setupButtons()
        loadApps()
    }
}
