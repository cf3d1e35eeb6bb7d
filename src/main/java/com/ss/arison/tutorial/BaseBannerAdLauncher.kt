/*
 * Loads, shows and reloads a banner ad in a placeholder view, as a fallback when a feed ad is not
 * available. feedAdNotAvailable checks switches, a held ad and isAdAvailable, then calls
 * loadBannerAd, which gets an agent from AdsManager and passes the first loaded ad to display. If
 * the launcher is paused, display keeps the ad and its report key, and onResumeLoadOrDisplayAd
 * shows it later. Otherwise displayBannerAd wraps the ad view in a console-styled frame with a
 * close button and calls scheduleReload, which starts the cycle again either at once or after a
 * delay. onPause cancels a pending delayed reload.
 */
package com.ss.arison.tutorial

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.ss.aris.open.console.Console
import com.ss.arison.R
import com.ss.arison.plugins.AbsConsoleView
import com.ss.arison.plugins.ConsoleViewFactory
import com.ss.arison.plugins.ITerminal
import com.ss.berris.IPremium
import com.ss.berris.ads.AdType
import com.ss.berris.analystics.Analystics
import com.ss.berris.billings.PremiumChangeEvent
import com.ss.berris.impl.Methods
import com.ss.common.DefaultApplication
import com.ss.common.Logger
import com.ss.common.ads.AbsBannerAdsAgent
import com.ss.common.ads.AdsManager
import configs.RemoteConfig

abstract class BaseBannerAdLauncher : BaseFeedAdLauncher() {

    /**
     * Looked up lazily. If the lookup throws or finds nothing, the field stays null and the lookup
     * runs again on the next read.
     */
    private var banner_place_holder: ViewGroup? = null
        get() {
            if (field == null) {
                try {
                    field = findViewById<ViewGroup>(R.id.banner_placeholder)
                } catch (e: Exception) {

                }
            }
            return field
        }

    open override fun onPremiumChangedEvent(event: PremiumChangeEvent) {
        super.onPremiumChangedEvent(event)
        // Becoming VIP only removes the banner that is shown. A pending reload is not cancelled
        // here, but displayBannerAd shows nothing while isPremium is true.
        if (event.isVIP) {
            banner_place_holder?.let {
                it.removeAllViews()
                it.visibility = View.GONE
            }
        }
    }

    private var agent: AbsBannerAdsAgent? = null
    private var reloadedAd: AbsBannerAdsAgent? = null
    private var bannerAd: AbsBannerAdsAgent? = null
    /**
     * hasAdFailed and adLoaded let the listener act on only the first error and the first load of
     * each loadBannerAd call. Both are reset when a new load starts.
     */
    private var hasAdFailed: Boolean = false
    private var adLoaded: Boolean = false
    private var visibleTimes: Int = 0
    private var lastDisplayTime: Long = 0
    /**
     * Set when a load starts, and cleared only by the listener's first error or first load. While
     * it is true, further loadBannerAd calls return without doing anything.
     */
    private var loadingAd: Boolean = false
    var isScheduleReloading = false
    private var reportKey: String = ""

    private var adType = AdType.AD_BANNER

    /**
     * Reload delay in seconds (it is multiplied by 1000 before posting). The "a3is" branch reads
     * its own remote keys; a value of 0 or less turns reloading off.
     */
    private val RELOAD = remoteConfig.getInt(if ("a3is" == Methods.getBranch()) RemoteConfig.AD_BANNER_RELOAD2 else RemoteConfig.AD_BANNER_RELOAD)
    private val reloadMethod = remoteConfig.getInt(if ("a3is" == Methods.getBranch()) RemoteConfig.AD_BANNER_RELOAD_METHOD2 else RemoteConfig.AD_BANNER_RELOAD_METHOD)

    /**
     * Becomes true after the first banner is displayed. From then on, isAdAvailable uses the
     * visibility count and the reload gap instead of the per-type interval.
     */
    private var hasDialogAdDisplayed = false

    private val runnable = Runnable {
        // The flag is cleared before the load, so the next scheduleReload can post again.
        isScheduleReloading = false
        loadBannerAd("reload0")
    }

    private fun display(reportKey: String, ad: AbsBannerAdsAgent) {
        // While paused, the ad and its key are kept in fields for onResumeLoadOrDisplayAd instead
        // of being shown.
        if (!hasPaused) {
            displayBannerAd(reportKey, ad)
        } else {
            logAd("call display but paused")
            report(reportKey + "_paused")
            this.reportKey = reportKey
            this.bannerAd = ad
            adAnalysis.logPaused(adType)
        }
    }

    private fun loadBannerAd(reportKey: String, then: (AbsBannerAdsAgent) -> Unit = { display(reportKey, it) }) {
        if (hasBannerWidgetDisplayed()) {
            logAd("hasBannerWidgetDisplayed == true")
            return
        }
        if (!DefaultApplication.getInstance().isInitiated) {
            // Until the application reports it is initiated, this polls once per second with the
            // same key and callback. Each poll goes through all checks again.
            handler.postDelayed({ loadBannerAd(reportKey, then) }, 1000)
            logAd("not inited, wait for 1s")
            return
        }

        if (loadingAd) {
            logAd("ad is being loaded")
            return
        }

        adLoaded = false
        hasAdFailed = false
        loadingAd = true

        val adId = AdType.typeToId(that, adType)
        logAd("loadBannerAd $adType, $adId")

        // Drops any ad held from a pause, so only the newly loaded ad can be shown.
        bannerAd = null
        adAnalysis.logLoad(adType)
        agent = AdsManager.getBannerAd()
        if (agent != null) {
            report(reportKey)
            agent!!.init(that, adId)

            agent!!.setAdListener(object : AbsBannerAdsAgent.AdListener {
                override fun onError(ad: AbsBannerAdsAgent?, errorMsg: String?) {
                    if (hasAdFailed) {
                        logAd("ad has already failed!")
                        return
                    } else {
                        report(reportKey + "_error")
                        hasAdFailed = true
                        loadingAd = false
                        logAd("onError:" + errorMsg)
                        adAnalysis.logError(adType, errorMsg ?: "NULL")
                        logAd("allAdsNotAvailable2")
                        allAdsNotAvailable()
                        getBannerPlaceHolder()?.run {
                            removeAllViews()
                            visibility = View.GONE
                        }
                    }
                }

                override fun onAdLoaded(ad: AbsBannerAdsAgent?) {
                    logAd("onAdLoaded: " + ad)
                    report(reportKey + "_loaded")
                    // Later onAdLoaded calls from the same agent are only counted as reloads.
                    // Their ad is not passed to then again.
                    if (!adLoaded) {
                        loadingAd = false
                        adLoaded = true
                        logAd("onAdLoaded:")
                        adAnalysis.logSucceed(adType)
                        ad?.let {
                            then(ad)
                        }
                    } else {
                        report(reportKey + "_reloaded")
                        logAd("reload")
                        adAnalysis.logReload(adType)
                    }
                }


                override fun onAdClicked(ad: AbsBannerAdsAgent?) {
                    adAnalysis.logClick(adType)
                }
            })
            agent!!.loadAd()
        } else {
            logAd("null")
            logAd("allAdsNotAvailable3")
            allAdsNotAvailable()
        }
    }


    private fun displayBannerAd(reportKey: String, ad: AbsBannerAdsAgent) {
        if (!isReadyToDisplayBanner()) {
            // Polls every second until the subclass reports it is ready. The premium check runs
            // only after that, so a user who becomes premium meanwhile sees nothing.
            handler.postDelayed({ displayBannerAd(reportKey, ad) }, 1000)
            return
        }
        if (!isPremium) {
            report(reportKey + "_display")
            lastDisplayTime = System.currentTimeMillis()

            configurations.updateCampaignLastDisplayTime("ad_space_" + adType)
            adAnalysis.logDisplay(adType)

            hasDialogAdDisplayed = true

            logAd("do display: " + adType)
            // The callback runs when the ad reports an impression and adds the "_impression"
            // suffix to the key.
            val adView = ad.display(that, {
                report(reportKey + "_impression")
            })
            if (adView != null) {
                val banner_place_holder: ViewGroup? = this.getBannerPlaceHolder()
                banner_place_holder?.removeAllViews()

                val terminalView: AbsConsoleView = ConsoleViewFactory.getPluginView(configurations.consoleStyle)

                terminalView.setup(object : ITerminal {
                    override fun onConfigButtonClick() {
                    }

                    override fun getTerminalTitle(): String {
                        return "SPONSORED"
                    }

                    override fun getContext(): Context {
                        return that
                    }

                    override fun getConsole(): Console? {
                        // The launcher itself acts as the console of the sponsored frame.
                        return this@BaseBannerAdLauncher
                    }

                    override fun onTerminalStart() {
                    }

                }, banner_place_holder)

                terminalView.applyColor(themeTextColor)

                // The close button clears and hides the placeholder and destroys the ad. It calls
                // onAdClosed with "bannerAd", which the override below skips, so closing a banner
                // does not load another one through feedAdNotAvailable.
                terminalView.setupConfigButton(R.drawable.ic_close, {
                    banner_place_holder?.removeAllViews()
                    banner_place_holder?.visibility = View.GONE
                    ad.destroy()
                    onAdClosed("bannerAd")
                })

                terminalView.addView(adView)
                terminalView.start({ })

                banner_place_holder?.addView(terminalView.getView())
                banner_place_holder?.visibility = View.VISIBLE
            } else {
                logAd("view is null")
                adAnalysis.logError(adType, "nil")
            }

            // A reload is scheduled even when the ad gave no view. It is not scheduled for premium
            // users, because this whole block is skipped for them.
            this.scheduleReload()
        }
    }

    abstract fun isReadyToDisplayBanner(): Boolean

    private fun scheduleReload() {
        if (RELOAD > 0) {
            // Method 1 starts the next load right after display; the new ad is shown as soon as it
            // loads. Any other method posts the runnable once, and while isScheduleReloading is
            // set, repeated calls are ignored.
            if (reloadMethod == 1) {
                loadBannerAd("reload1")
            } else {
                if (isScheduleReloading) {
                    logAd("reload already scheduled")
                } else {
                    logAd("schedule reload")
                    report("sc_reload")
                    isScheduleReloading = true
                    handler.postDelayed(runnable, RELOAD * 1000L)
                }
            }
        }
    }

    override fun onAdClosed(from: String) {
        super.onAdClosed(from)
        // Closing any ad other than the banner can trigger a banner load, when the remote switch
        // is on.
        if (from != "bannerAd") {
            if (remoteConfig.getBoolean(RemoteConfig.LOAD_BANNER_WHEN_FEED_CLOSED)) {
                feedAdNotAvailable()
            }
        }
    }

    override fun onResumeLoadOrDisplayAd() {
        logAd("onResumeLoadOrDisplayAd");
        bannerAd?.let {
            logAd("bannerAd != null")
            // The "1" suffix marks an ad shown after a resume; the "2" in feedAdNotAvailable marks
            // one shown from that path.
            displayBannerAd(reportKey + "1", it)
            bannerAd = null
        } ?: run {
            logAd("bannerAd == null")
            loadBannerAd("load")
        }
    }

    fun getBannerPlaceHolder(): ViewGroup? {
        return banner_place_holder
    }

    override fun feedAdNotAvailable() {
        logAd("feedAdNotAvailable")
        if (Methods.isAdsDisabled()) {
            allAdsNotAvailable()
            return
        }

        if (disableAdOnHold) {
            logAd("disable ad on hold")
            return
        }

        // An ad held from a pause is shown at once, without the availability check.
        bannerAd?.let {
            displayBannerAd(reportKey + "2", it)
            bannerAd = null
            return
        }

        adAnalysis.logTrigger(AdType.AD_BANNER)
        if (isAdAvailable()) {
            loadBannerAd("load")
        } else {
            logAd("allAdsNotAvailable4")
            allAdsNotAvailable()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        agent?.destroy()
        bannerAd?.destroy()
        reloadedAd?.destroy()
    }

    override fun onPause() {
        super.onPause()
        hasPaused = true
        if (isScheduleReloading) {
            report("reload_cancelled")
        }
        // Removing the runnable cancels a pending delayed reload. Method 1 loads are not affected,
        // since they start directly.
        handler.removeCallbacks(runnable)
        isScheduleReloading = false
    }

    private fun isAdAvailable(): Boolean {
        if (getBannerPlaceHolder() == null) {
            logAd("place holder == null")
            return false
        }
        val hasIAPPurchased = (that as IPremium).isAdBlocked
        if (hasIAPPurchased) {
            return false
        }
        val adType = this.adType
        val MAX = remoteConfig.getInt(RemoteConfig.AD_BANNER_MAX_VISIBLE)
        var interval: Int =
                if (hasDialogAdDisplayed) {
                    if (++visibleTimes < MAX) {
                        remoteConfig.getInt(RemoteConfig.AD_GAP_BANNER_RELOAD)
                    } else {
                        visibleTimes = 0
                        0
                    }
                } else {
                    if (Methods.isTestVersion()) {
                        0
                    } else {
                        AdType.typeToInterval(adType)
                    }
                }

        var lastDisplayTime = configurations.getCampaignLastDisplayTime("ad_space_" + adType, 0L)

        // With no display time saved, the time is saved now, so the first check measures 0 minutes
        // and passes only when the interval is 0.
        if (lastDisplayTime == 0L) {
            lastDisplayTime = System.currentTimeMillis()
            configurations.updateCampaignLastDisplayTime("ad_space_" + adType)
        }

        // Whole minutes, rounded down: 330 000 ms since the last display gives 5, which passes an
        // interval of 5 but not 6.
        val length = (System.currentTimeMillis() - lastDisplayTime) / 60000

        val enabled = AdType.isEnabled(adType)

        val ad_available = !hasIAPPurchased && enabled && length >= interval

        logAd("ad available: blocked[" + hasIAPPurchased +
                "], type[" + adType +
                "], visible[" + visibleTimes +
                "], MAX[" + MAX +
                "], hasDialogAdDisplayed[" + hasDialogAdDisplayed +
                "], enabled[" + enabled +
                "], length[" + length +
                "], interval[" + interval + "] -> " + ad_available)
        return ad_available
    }

    private fun report(msg: String) {
        Analystics.report(this, "Mo3N", msg)
    }

    private fun logAd(msg: String) {
        Logger.d("WinAd@Banner", msg)
    }
}
