/*
 * An abstract home activity that loads, caches and shows interstitial ads and an exit banner, and
 * decides when to offer premium after ads. loadInterstitialAd does one of three things with a
 * loaded ad: it caches it in interstitialAd, shows it at once, or shows it because forceDisplay is
 * armed. showAdOrFallback and showAd use the cached instance and report a DisplayResult through a
 * callback. The paused flag is set in onPause and cleared in onResume, and while it is set any
 * show waits until the activity resumes. Every resume after the first may show an ad, and the back
 * press leads either to an exit dialog with a banner or to an exit interstitial followed by
 * finish.
 */
package com.ss.berris.ads

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import billing.PremiumDialog
import billing.ProductSkus
import com.ss.a2is.aron.R
import com.ss.arison.Preview
import com.ss.arison.multiple.BaseThemePreviewLauncher
import com.ss.berris.IntCallback
import com.ss.berris.analytics.AdEventLogger
import com.ss.berris.analytics.Analytics
import com.ss.berris.configs.AdLogger
import com.ss.berris.home2.BaseHomeActivity
import com.ss.berris.impl.AppUtils
import com.ss.berris.market.CampaignManager
import com.ss.common.Logger
import com.ss.common.ads.AbsAdsAgent
import com.ss.common.ads.AbsInterstitialAd
import com.ss.common.ads.AdsFactory
import app.common.AppConfig
import indi.shinado.piping.bill.SkuItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseAdActivity : BaseHomeActivity(), IntCallback {

    private var adLoading = false

    private var loadStartTime: Long = 0

    /**
     * The loaded interstitial that showAdOrFallback shows. It is set only when a load finishes
     * with neither display nor forceDisplay, and showing it does not clear it, so it stays until a
     * later load replaces it or onDestroy destroys it.
     */
    private var interstitialAd: AbsInterstitialAd? = null
    private var pendingAdType = 0
    private var adShown = false
    private val adConfig = AppConfig()

    /**
     * Within this class it is only ever set to true, in onBackFallback, before the exit
     * interstitial is requested.
     */
    var exitAdPending = false

    /**
     * skuItems keyed by sku name
     */
    var skuItems = HashMap<String, SkuItem>()
        private set

    /**
     * Returns the live map rather than a copy, so callers see and can change the same entries.
     */
    fun getSkuDetails(): HashMap<String, SkuItem> = skuItems

    /** While an exit ad or a premium offer is pending, no other ad is shown on resume. */
    fun shouldBlockAdOnResume(): Boolean = exitAdPending

    private fun logAdEvent(msg: String) {
        Logger.d("Interstitial", msg)
    }

    lateinit var adAnalytic: AdEventLogger

    /**
     * Outcome passed to show callbacks. SUCCEED is reported when the ad closes, not when it
     * appears.
     */
    enum class DisplayResult {
        SUCCEED,
        NOT_AVAILABLE,
        NOT_READY,
        INTERNAL_ERROR,
        INSTANCE_IS_NULL,
        PAUSED,
        ERROR
    }

    /**
     * Set by onValue and cleared at the end of every onResume and in onThemeApplied. When true,
     * the next resume shows arisPageType instead of goPremiumCnType.
     */
    private var preferInterstitialOnResume = false

    /**
     * The first onResume after creation shows nothing. Only later resumes try an ad.
     */
    private var firstResume = true
    /**
     * Set when a goPremiumType show is attempted, even one that is deferred or fails. The next
     * resume that has no deferred show consumes it and skips its own ad.
     */
    private var premiumDisplayed = false
    /**
     * Only the values 10 and 19 set the flag. Other values are ignored and never clear it.
     */
    override fun onValue(value: Int) {
        if (value == 10 || value == 19) {
            preferInterstitialOnResume = true
        }
    }

    /**
     * The callback is called directly for NOT_AVAILABLE and INSTANCE_IS_NULL. Otherwise showAd
     * decides when, or whether, it runs.
     */
    fun showAdOrFallback(adId: Int, then: (DisplayResult) -> Unit = {}) {
        if (!isAdEnabled(adId)) {
            adAnalytic.notAvailable(adId)
            then(DisplayResult.NOT_AVAILABLE)
            return
        }
        val display = interstitialAd

        if (display != null) {
            showAd(display, adId, then)
            if (adId == AdSettings.goPremiumType) {
                premiumDisplayed = true
            }

        } else {
            adAnalytic.instanceNull(adId)
            logAdEvent("instance null")

            then(DisplayResult.INSTANCE_IS_NULL)
        }
    }

    private var paused = false

    /**
     * Armed by a failed show when the remote flag allows it, and consumed by the next load that
     * was not asked to display.
     */
    private var forceDisplay = false

    /**
     * Only ever assigned an empty lambda here, so forced shows report their result to nobody.
     */
    private var pendingCallback: (DisplayResult) -> Unit = {}
    /**
     * Only the latest deferred show is kept. A second show attempted while paused overwrites
     * onResumeCallback, and the first callback's then never runs.
     */
    private var displayOnResume = false
    private var onResumeCallback: () -> Unit = {}
    /**
     * While paused, the show is stored and then is not called until onResume replays it. onResume
     * clears paused first, so the replay does not defer again.
     */
    private fun showAd(ad: AbsInterstitialAd, adId: Int, then: (DisplayResult) -> Unit) {
        logAdEvent("displayAd")
        if (paused) {
            logAdEvent("paused")
            adAnalytic.paused(adId)
            displayOnResume = true
            onResumeCallback = {
                logAdEvent("display ad on resume")
                adAnalytic.displayOnResume(adId)
                showAd(ad, adId, then)
            }
            return
        }

        adAnalytic.callShowMethod(adId)

        val result = ad.show(object : AbsInterstitialAd.ShowListener {
            override fun onAdClicked(ad: AbsInterstitialAd) {
                logAdEvent("adClicked")
                adAnalytic.click(adId)
            }

            override fun onAdClosed() {
                logAdEvent("adClosed")
                then(DisplayResult.SUCCEED)
            }

            // Records the show time per adId in bPref when the ad actually appears.
            override fun onAdShown(ad: AbsInterstitialAd) {
                logAdEvent("adShow")
                adShown = true
                bPref.setLastDisplayedInterstitial(adId, System.currentTimeMillis())
                adAnalytic.display(adId)
                if (adId == AdSettings.arisPageType) {
                    AdLogger.instance.log(this@BaseAdActivity, "show_iad")
                }
            }
        })

        logAdEvent("callshow: $result")

        // Anything other than a shown result leaves the instance in place and, when the remote
        // flag is on, arms forceDisplay so the next ad that finishes loading is shown at once,
        // without calling this callback again, instead of being cached.
        if (result != AbsInterstitialAd.resultShown()) {
            adAnalytic.notReady(adId)
            // NOT_READY and ERROR each call then once. Any other non-shown result calls no
            // callback at all.
            if (result == AbsInterstitialAd.resultNotReady()) {
                then(DisplayResult.NOT_READY)
            }

            if (result == AbsInterstitialAd.resultError()) {
                then(DisplayResult.ERROR)
            }

            // show the next loaded ad right away; this callback has already been called
            if (adConfig.getBoolean(AppConfig.ConfigKeys.adGapApplyTheme)) {
                adAnalytic.restoreForceShow(adId)
                forceDisplay = true
                pendingCallback = {}
            }
        } else {
            //reload ad for next use
            if (adId != AdSettings.exitInterstitialType && adConfig.getBoolean(AppConfig.ConfigKeys.hasReceivedRemoteConfig)) {
                logAdEvent("reload")
                loadInterstitialAd(adId)
            }
        }
    }

    /**
     * Creates a new agent on every call. If the factory returns null, nothing is loaded and then
     * is never called. Load errors are only logged, and then is used only when display is true.
     */
    fun loadInterstitialAd(adId: Int, display: Boolean = false, then: (DisplayResult) -> Unit = {}) {
        val revmobId = AdSettings.getAdId(this, adId)
        val agent = AdsFactory.createInterstitialAd()
        if (agent != null) {
            agent.initialize(this, revmobId)
            loadStartTime = System.currentTimeMillis()
            adAnalytic.load(adId)
            adLoading = true
            logAdEvent("loading ad....$adId, $revmobId")

            agent.load(object : AbsInterstitialAd.LoadListener {
                override fun onAdLoaded(ad: AbsInterstitialAd) {
                    logAdEvent("ad loaded")

                    adAnalytic.succeed(adId)
                    adLoading = false
                    if (display) {
                        logAdEvent("should display")
                        showAd(ad, adId, then)
                        return
                    } else if (!forceDisplay) {
                        pendingAdType = adId
                        // Caches the agent that was loaded, not the listener's ad argument.
                        interstitialAd = agent
                    } else {
                        forceDisplay = false
                        adAnalytic.forceShow(adId)
                        logAdEvent("force display")
                        showAd(ad, adId, pendingCallback)
                        return
                    }
                }

                override fun onAdError(msg: String) {
                    adAnalytic.triggerWithError(adId, msg)
                }
            })
        }
    }

    /**
     * Gated by the remote flag and by the VIP price prefix: with countToR4p "US$;€" and price
     * "US$4.99", contains is true. times is the campaign display count plus the gap. For example,
     * 3 displays plus a gap of 1 gives 4, and 4 % 4 == 0 opens the dialog. The campaign time is
     * updated whenever the gate passes, whether or not the dialog opens.
     */
    fun onAdSucceeded() {
        val boolean = adConfig.getBoolean(AppConfig.ConfigKeys.adEnabledApplyTheme)
        val itemD = skuItems[ProductSkus.getVipOriginalSku()]
        var price = itemD?.price ?: ""
        val countToR4p = adConfig.getString2(AppConfig.ConfigKeys.countToR4p)

        var contains = countToR4p.split(";").filter {
            price.startsWith(it)
        }.any()

        logAdEvent("$countToR4p, $price, $contains")

        if (boolean) {
            if (countToR4p.isEmpty() || price.isEmpty() || contains) {
                val displayAfter = adConfig.getInt(AppConfig.ConfigKeys.goPremiumAfterAdsGap)
                val times = getConfigurations().getCampaignDisplayTimes("go_premium_after_ads") + displayAfter
                val shouldPurchaseAt = adConfig.getInt(AppConfig.ConfigKeys.toManyAdsCurrencies)
                logAdEvent("$countToR4p, $price, $contains -> $times, $shouldPurchaseAt, $displayAfter")
                if (times % shouldPurchaseAt == 0) {
                    //it is time to show dialog
                    PremiumDialog.launcher.launch(this, "Ads") {

                    }
                }

                getConfigurations().updateCampaignLastDisplayTime("go_premium_after_ads")
            }
        }
    }


    /**
     * Preloads one interstitial: goPremiumType if enabled, otherwise goPremiumCnType, otherwise
     * exitInterstitialType, but only when the build check is false. If isBuildEnabled is true and
     * neither premium type is enabled, nothing is preloaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        super.onCreate(savedInstanceState)
        adAnalytic = AdEventLogger(this)
        when {
            isAdEnabled(AdSettings.goPremiumType) -> {
                loadInterstitialAd(AdSettings.goPremiumType)
            }
            isAdEnabled(AdSettings.goPremiumCnType) -> {
                loadInterstitialAd(AdSettings.goPremiumCnType)
            }
            !AppUtils.isBuildEnabled() -> {
                if (isAdEnabled(AdSettings.exitInterstitialType)) {
                    loadInterstitialAd(AdSettings.exitInterstitialType)
                }
            }
        }

        // The exit banner is preloaded only when this app is not the default home.
        if (isAdEnabled(AdSettings.exitBannerType) && !launchHelper.isDefaultHome) {
            isLoggedIn()
        }
    }

    private var bannerAd: AbsAdsAgent? = null

    /**
     * Loads the exit banner into bannerAd. It clears the old one first, so displayFeedAd returns
     * null until the new load succeeds.
     */
    private fun isLoggedIn() {
        val type = AdSettings.exitBannerType
        adAnalytic.trigger(type)

        logAdEvent("load banner")
        bannerAd = null
        adAnalytic.load(type)
        // If the factory returns null, the method logs and returns without loading.
        val ad = AdsFactory.createAdsAgent() ?: return logAdEvent("null")

        logAdEvent("init banner")
        ad.initialize(this, AdSettings.getAdId(this, type))

        ad.setListener(object : AbsAdsAgent.Listener {
            override fun onAdLoaded(ad: AbsAdsAgent?) {
                logAdEvent("onAdLoaded:${ad?.title}")
                adAnalytic.load(type)
                bannerAd = ad
            }

            override fun onAdError(ad: AbsAdsAgent?, message: String?) {
                logAdEvent("onError:$message")
                adAnalytic.triggerWithError(type, message ?: "NULL")
            }
        })

        ad.loadAd()
    }

    /**
     * Builds a fresh view from the loaded banner on each call. bannerAd is kept, so later exit
     * dialogs reuse it.
     */
    private fun displayFeedAd(): View? {
        logAdEvent("displayFeedAd: $bannerAd")

        val type = AdSettings.exitBannerType

        if (bannerAd != null) {
            adAnalytic.callShowMethod(type)
            return bannerAd!!.createView(this, AdSettings.retryLimit)
        }

        return null
    }

    /**
     * All availability checks go through AdAvailability with the shared bPref.
     */
    private fun isAdEnabled(type: Int): Boolean {
        return AdAvailability.checker.isAvailable(bPref, type)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Destroys the cached interstitial. Other code in this class checks it for null, so
        // setting it to null leaves later calls harmless.
        interstitialAd?.destroy()
        interstitialAd = null
    }

    override fun onPause() {
        super.onPause()
        paused = true
    }

    override fun onResume() {
        super.onResume()
        paused = false

        // Priority on later resumes: first a deferred show, then a skip after a premium ad, then a
        // new show.
        if (firstResume) {
            firstResume = false
        } else {
            if (displayOnResume) {
                displayOnResume = false
                onResumeCallback()
            } else  if (premiumDisplayed) {
                premiumDisplayed = false
                logAdEvent("do not display because premium has displayed")
            } else {
                // After onValue(10) the next resume shows arisPageType. Otherwise it shows
                // goPremiumCnType.
                val adId = if (preferInterstitialOnResume) AdSettings.arisPageType else AdSettings.goPremiumCnType
                showAdOrFallback(adId) {
                    logAdEvent("display resume type $adId: $it")
                    if (it == DisplayResult.SUCCEED) {
                        onAdSucceeded()
                    } else if (it != DisplayResult.NOT_AVAILABLE) {
                        logAdEvent("adNotDisplayedOnResume")
                        adNotDisplayedOnResume()
                    }
                }
            }
        }

        // Reset after every resume, including the first, so the preference lasts for at most one
        // resume.
        preferInterstitialOnResume = false
    }

    /**
     * Subclass hook, empty by default, run when a resume ad was expected but not shown.
     */
    open fun adNotDisplayedOnResume() {

    }

    /**
     * Clears the interstitial preference so the next resume falls back to goPremiumCnType. The
     * preview is shown only when plugin is a BaseThemePreviewLauncher.
     */
    @Subscribe
    fun onThemeApplied(bean: Preview) {
        preferInterstitialOnResume = false
        (plugin as? BaseThemePreviewLauncher)?.showThemePreview(bean.preview)
    }

    /**
     * With the remote flag on, it shows an exit dialog. OK finishes the activity, while Cancel or
     * a back press dismisses it and reloads the exit interstitial. The exit interstitial is shown
     * over the dialog with no callback. Without the flag, the exit interstitial is shown and
     * finish runs whenever its callback fires, whether or not an ad appeared.
     */
    override fun onBackFallback() {
        super.onBackFallback()

        Analytics.logEvent(this, "try_quit")

        val knowExitAd = adConfig.getBoolean(AppConfig.ConfigKeys.alwaysDisplayAdOnEarningPts)
        if (knowExitAd) {
            val dialog = Dialog(this, R.style.MGDialog)
            dialog.setContentView(R.layout.dialog_exit)
            dialog.show()
            dialog.findViewById<View>(R.id.btn_ok).setOnClickListener {
                dialog.dismiss()
                Analytics.logEvent(this, "do_quit")
                finish()
            }

            dialog.findViewById<View>(R.id.btn_cancel).setOnClickListener {
                dialog.dismiss()
                logAdEvent("reload")
                loadInterstitialAd(AdSettings.exitInterstitialType)
            }
            dialog.setOnCancelListener {
                logAdEvent("reload")
                loadInterstitialAd(AdSettings.exitInterstitialType)
            }

            if (isAdEnabled(AdSettings.exitInterstitialType)) {
                exitAdPending = true
                showAdOrFallback(AdSettings.exitInterstitialType)
            }

            if (isAdEnabled(AdSettings.exitBannerType)) {
                val banner = dialog.findViewById<ViewGroup>(R.id.banner)
                banner.removeAllViews()
                val adView = displayFeedAd()
                if (adView != null) {
                    logAdEvent("banner not null")
                    banner.addView(adView)
                    // A loaded banner fills the container and the return skips the campaign
                    // fallback.
                    return
                }
            }

            // With no banner, after 200 ms the divider is hidden and a campaign banner is placed
            // in the same container.
            Handler().postDelayed({
                val line = dialog.findViewById<View>(R.id.line)
                line.visibility = View.GONE
                val banner = dialog.findViewById<ViewGroup>(R.id.banner)
                CampaignManager(this, bPref, null).showBannerCampaign(this, AppConfig.ConfigKeys.campaignConfig, banner, true, "quit")
            }, 200)

        } else {
            exitAdPending = true
            showAdOrFallback(AdSettings.exitInterstitialType) {
                finish()
            }
        }
    }
}
