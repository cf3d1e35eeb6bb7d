/*
 * Shows feed ads in the launcher's display overlay after enough resumes or command entries.
 * onResume counts resumes against resumeThreshold, and onEnter counts entries against
 * enterThreshold while that ad is enabled. Reaching a threshold resets its counter and calls
 * loadAd, which allows one request at a time through isLoading. A loaded ad is shown at once, or
 * kept in pendingAd with its index if the launcher is paused and shown on the next onResume.
 * adAnalysis is only set in onCreate, so every ad path needs onCreate to have run first.
 */
package com.ss.arison.tutorial

import android.content.Context
import android.os.Bundle
import android.view.View
import app.common.AppConfig
import com.ss.aris.open.console.impl.AdvanceConsole
import com.ss.aris.open.console.impl.Overlay
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.arison.BaseTerminalLauncher
import com.ss.berris.IPremium
import com.ss.berris.analytics.AdEventLogger
import com.ss.berris.ads.AdSettings
import com.ss.common.Logger
import com.ss.common.ads.AbsAdsAgent
import com.ss.common.ads.AdsFactory

abstract class BaseFeedAdLauncher : BaseTerminalLauncher() {

    /**
     * True from the start of a request until the agent reports loaded or error, or the factory
     * returns no agent.
     */
    private var isLoading = false
    private var resumeCounter = 0
    private var enterCount = 0
    private var adDisplayed = false
    lateinit var adAnalysis: AdEventLogger
    /**
     * pendingIndex and pendingAd hold an ad that finished loading while paused. The overlay's
     * getView call in showAd clears pendingAd.
     */
    private var pendingIndex: Int = 0
    private var pendingAd: AbsAdsAgent? = null


    val config = AppConfig()
    /**
     * Both thresholds are read once, when the launcher is constructed.
     */
    private val resumeThreshold = config.getInt(AppConfig.getNotificationToAd())
    private val enterThreshold = config.getInt(AppConfig.getOnEnterToAd())

    /**
     * The ad view is built lazily inside getView. The notification ad type is read from a new
     * AppConfig each time.
     */
    private fun showAd(adIndex: Int, adsAgent: AbsAdsAgent) {
        adAnalysis.display(adIndex)
        adDisplayed = true
        logMessage("do display: $adIndex")
        displayView.display(object : Overlay.IDisplayable {
            override fun getView(): View {
                val v = adsAgent.createView(that as Context, AppConfig().getInt(AppConfig.getNotificationAdType()))
                pendingAd = null
                return v
            }
        }, object : AdvanceConsole.ViewEventCallback {
            // Closing the ad runs a purchase check tagged "feedAd" with an empty callback, then
            // reports the close as handled.
            override fun onViewClosed(): Boolean {
                (that as IPremium).checkPurchase(true, "feedAd"){
                }
                return true
            }

            override fun onFocusChange(hasFocus: Boolean) {

            }

        })
    }

    private fun loadAd(adIndex: Int, onLoaded: (AbsAdsAgent) -> Unit) {
        // A request made while another is loading is dropped, not queued.
        if (isLoading) return
        isLoading = true
        adAnalysis.trigger(adIndex)
        logMessage("loadFeedAd $adIndex")
        adDisplayed = false
        // Clears any ad still waiting from a paused state, so a new load discards it.
        pendingAd = null
        adAnalysis.load(adIndex)
        val agent = AdsFactory.createAdsAgent()
        if (agent != null) {
            logMessage("init")
            agent.initialize(that as Context, AdSettings.getAdId(that, adIndex))
            agent.setListener(object : AbsAdsAgent.Listener {
                // onLoaded runs only for a non-null agent, while isLoading is reset either way.
                override fun onAdLoaded(loadedAgent: AbsAdsAgent?) {
                    isLoading = false
                    logMessage("onAdLoaded:${loadedAgent?.title}")
                    adAnalysis.load(adIndex)
                    loadedAgent?.let {
                        onLoaded.invoke(it)
                    }
                }

                override fun onAdError(agent: AbsAdsAgent?, error: String?) {
                    isLoading = false
                    logMessage("onError:$error")
                    // A null error is logged as the text "NULL".
                    adAnalysis.triggerWithError(adIndex, error ?: "NULL")
                }

            })
            agent.loadAd()
        } else {
            isLoading = false
            logMessage("null")
        }
    }


    override fun logMessage(message: String) {
        Logger.d("FeedAdLauncher", message)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adAnalysis = AdEventLogger(that as Context)
    }

    override fun onResume() {
        super.onResume()
        // Counts every resume, even one that shows a pending ad or has the ad disabled. With a
        // threshold of 3 and no pending ad, the third counted resume loads an ad and resets the
        // count to 0.
        resumeCounter++
        // An ad loaded while paused is shown once the launcher is back
        pendingAd?.let { showAd(pendingIndex, it) } ?: kotlin.run {
            if (config.getBoolean(AppConfig.getNotificationAdEnabled2()) && resumeCounter >= resumeThreshold) {
                resumeCounter = 0
                loadAd(AdSettings.feedNotificationType) {
                    // The paused check runs when the load finishes, not when it starts.
                    if (paused) {
                        logMessage("has paused")
                        pendingIndex = AdSettings.feedNotificationType
                        pendingAd = it
                    } else showAd(AdSettings.feedNotificationType, it)
                }
            }
        }
    }

    override fun onEnter(pipe: Pipe?, command: String?) {
        super.onEnter(pipe, command)
        if (config.getBoolean(AppConfig.getOnEnterAdEnabled2())) {
            // Entries are counted only while the on-enter ad is enabled. A threshold of 0 or less
            // loads on every entry.
            enterCount++
            logMessage("enter -> $enterCount, $enterThreshold")
            if (enterCount >= enterThreshold) {
                enterCount = 0
                loadAd(AdSettings.feedOnEnterType) {
                    if (paused) {
                        logMessage("has paused")
                        pendingIndex = AdSettings.feedOnEnterType
                        pendingAd = it
                    } else showAd(AdSettings.feedOnEnterType, it)
                }
            }
        }
    }

    /**
     * Requires the launcher, through that, to implement IPremium, and otherwise the cast throws.
     */
    open fun isPremium(): Boolean {
        return (that as IPremium).isUnlocked()
    }
}
