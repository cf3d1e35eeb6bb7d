/*
 * Offers a free unlock of a theme, keyboard or plugin slot in exchange for watching an ad, and
 * reports the outcome to the caller. The caller invokes show(), which can start the ad at once;
 * otherwise the earn-points button calls loadAd(). loadAd() locks the button and tries a rewarded
 * video from AdsManager, falling back to an interstitial when that video fails to load. Either ad
 * path can end in onRewarded(), which sets status to APPLIED and dismisses, and the dismiss
 * listener hands status to the callback. Cancelling leaves status at NONE.
 */
package com.ss.berris.store

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import billing.EarnPointsAnalystics

import com.ss.arison.plugins.PluginFactory
import com.ss.arison.plugins.PluginSettings
import com.ss.berris.ads.AdType
import com.ss.berris.analystics.AdAnalystics
import com.ss.berris.home.UpdateHelper
import com.ss.common.Logger
import com.ss.common.WrapImageLoader
import com.ss.common.ads.AbsInterstitialAd
import com.ss.common.ads.AbsRewardedAd
import com.ss.common.ads.AdsManager
import com.ss.common.ads.RewardedAdListener
import com.ss.views.R

import configs.RemoteConfig

import indi.shinado.piping.bridge.IConfigBridge

class ApplyForFreeDialog(val activity: Activity, val from: String, val preview: String) : Dialog(activity, R.style.MGDialog) {

    private var rewardedAd: AbsRewardedAd? = null
    private var interstitialAd: AbsInterstitialAd? = null
    /**
     * Stays NONE unless an ad path reaches onRewarded(); the dismiss listener passes whatever
     * value it holds when the dialog closes.
     */
    private var status = IConfigBridge.Status.NONE

    init {
        // Only from values containing "plugin" get the two-slot plugin layout; every other value,
        // including "applyKeyboard" and "unlock1", gets the theme layout with a single preview
        // image.
        if(from.contains("plugin")){
            setContentView(com.ss.berries.R.layout.dialog_unlock_free_4_plugins_v3)
            initPlugin()
        }else{
            setContentView(com.ss.berries.R.layout.dialog_free_unlock_theme)

            if(from == "applyKeyboard"){
                findViewById<TextView>(com.ss.berries.R.id.apply_free_message).setText(com.ss.berries.R.string.free_unlock_keyboard)
            }
            WrapImageLoader.getInstance().displayImage(preview, findViewById<ImageView>(com.ss.berries.R.id.theme_preview))
        }

        findViewById<View>(com.ss.berries.R.id.btn_cancel).setOnClickListener { dismiss() }
        findViewById<View>(com.ss.a2is.aron.R.id.btn_earn_points).setOnClickListener { loadAd() }

        // Back presses and outside taps do not close the dialog, so it ends only through the
        // cancel button or an ad outcome, each going through dismiss().
        setCancelable(false)
    }

    private fun initPlugin() {
        val ps = PluginSettings(activity)
        val ori: Int
        val show: ImageView
        val hide: ImageView
        // The slot being unlocked shows the preview; the other slot shows its current plugin
        if(from == "plugin1" || from == "unlock1"){
            // For from = "plugin1", ori is 2: the plugin2 view shows slot 2's current plugin and
            // the plugin1 view shows the preview; other from values mirror this with slot 1.
            ori = 2
            show = findViewById(com.ss.berries.R.id.plugin2)
            hide = findViewById(com.ss.berries.R.id.plugin1)
        } else {
            ori = 1
            show = findViewById(com.ss.berries.R.id.plugin1)
            hide = findViewById(com.ss.berries.R.id.plugin2)
        }
        val id = getSlotId(ori, ps.getPluginId(ori))

        show.setImageResource(PluginFactory.getDrawable(id))
        WrapImageLoader.getInstance().displayImage(preview, hide)
    }

    /**
     * A stored id of -1 means the slot has no plugin, so the slot's default id comes from an
     * integer resource chosen by ori; any other id is returned unchanged.
     */
    private fun getSlotId(ori: Int, id: Int): Int {
        if(id == -1){
            return context.resources.getInteger(if(ori == 1) com.ss.berries.R.integer.slot1_default_id else com.ss.berries.R.integer.slot2_default_id)
        }

        return id
    }

    /**
     * If Dialog.show() throws, then receives NONE at once and no dismiss listener is set;
     * otherwise then runs when the dialog is dismissed, with the status at that moment.
     */
    fun show(loadingNow: Boolean = false, then: (IConfigBridge.Status) -> Unit){
        report("show")

        try{
            show()
        }catch (e : Exception){
            then(IConfigBridge.Status.NONE)
            return
        }

        if(loadingNow){
            loadAd()
        }

        setOnDismissListener {
            report("$status")
            then(status)
        }
    }

    /**
     * Builds the event name from from and msg, e.g. from = "plugin1" and msg = "show" give
     * "f_plugin14f_show".
     */
    internal fun report(msg:String){
        EarnPointsAnalystics.log(activity, "f_${from}4f_$msg")
    }

    private fun loadRewardedAd() {
        log("loadRewardVideo")
        report("loadV")

        rewardedAd = AdsManager.rewardedAd

        if(rewardedAd == null) return

        rewardedAd?.load(activity, AdType.typeToId(context, AdType.REWARDED_VIDEO_WITH_ECPM_FLOOR), object : RewardedAdListener{
            var hasReward = false
            override fun onRewardedVideoAdLoaded() {
                log("onRewardedVideoAdLoaded")
                resumeButtonStatus()
                report("showV")
                // The video is shown as soon as it loads, and the button is restored first so it
                // is usable again if the dialog stays open after the video.
                rewardedAd!!.show()
            }

            override fun onRewardedVideoAdOpened() {
                log("onRewardedVideoAdOpened")
            }

            override fun onRewardedVideoStarted() {
                log("onRewardedVideoStarted")
            }

            override fun onRewardedVideoAdClosed() {
                log("onRewardedVideoAdClosed")

                // Closing the video counts as earning the unlock; onRewarded(amount) only logs, so
                // the unlock does not depend on that callback.
                hasReward = true
                report("getR")

                onRewarded()
            }

            override fun onRewarded(amount: Int) {
                log("onRewarded:$amount")
            }

            override fun onRewardedVideoAdLeftApplication() {
                log("onRewardedVideoAdLeftApplication")
            }

            override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                log("onRewardedVideoAdFailedToLoad:$errorCode")
                report("reF")

                // Fall back to an interstitial when no rewarded video is available
                loadInterstitialAd()
            }

            override fun onRewardedVideoCompleted() {
                log("onRewardedVideoCompleted")
            }

        }
        )
    }

    private fun loadAd() {
        findViewById<TextView>(com.ss.a2is.aron.R.id.button_ctv).setText(com.ss.berries.R.string.applying)
        findViewById<View>(com.ss.a2is.aron.R.id.btn_earn_points).isEnabled = false
        findViewById<View>(com.ss.a2is.aron.R.id.progress_earn_point).visibility = View.VISIBLE

        loadRewardedAd()
    }

    private fun loadInterstitialAd() {
        log("loadInterstitialAd")

        val type = AdType.REWARDED_INTERSTITIAL
        val adAnalyst = AdAnalystics(context)
        val adId = AdType.typeToId(context, type)

        // Like the rewarded ad, the interstitial comes from AdsManager and is initialised with the
        // ad id before loadAd(); when none exists the method returns before loading.
        interstitialAd = AdsManager.interstitialAd

        if(interstitialAd != null){
            interstitialAd?.init(activity, adId)
        }else{
            return
        }

        adAnalyst.logLoad(type)

        report("loadIt")
        log("loading ad....")

        interstitialAd!!.loadAd(object : AbsInterstitialAd.AbsInterstitialAdListener {
            override fun onInterstitialAdError(msg: String) {
                log("ad error")

                report("ItF")
                adAnalyst.logError(type, msg)

                val configs = RemoteConfig()
                // A remote flag decides whether a failed interstitial still grants the unlock; if
                // not, the button is restored and a failure toast shown, and a second flag may
                // close the dialog and start an update labelled "update2".
                if (configs.getBoolean(RemoteConfig.UNLOCK_WHEN_AD_NOT_LOADED)) {
                    onRewarded()
                } else {
                    resumeButtonStatus()

                    Toast.makeText(context, com.ss.berries.R.string.failed, Toast.LENGTH_LONG).show()

                    if(configs.getBoolean(RemoteConfig.IT_AD_FAIL_TO_UPDATE)){
                        dismiss()
                        UpdateHelper(context).update("update2")
                    }
                }
            }

            override fun onInterstitialAdLoaded(ad: AbsInterstitialAd) {
                log("ad loaded")
                resumeButtonStatus()

                report("loadedIt")
                adAnalyst.logSucceed(type)
                adAnalyst.logCallShowMethod(type)
                interstitialAd!!.show(object : AbsInterstitialAd.AbsInterstitialEventListener {
                    override fun onInterstitialDisplayed() {
                        log("ad displayed")
                    }

                    override fun onInterstitialDismissed() {
                        log("ad dismissed")
                        // The unlock is granted only once the interstitial is dismissed, not when
                        // it is displayed or clicked.
                        onRewarded()
                    }

                    override fun onAdClicked() {
                        log("ad clicked")
                    }
                })
            }
        })
    }

    internal fun onRewarded(){
        status = IConfigBridge.Status.APPLIED
        dismiss()
    }

    /**
     * Every close path, including cancel and onRewarded(), passes through here, so the
     * interstitial held in the field is destroyed each time the dialog closes.
     */
    override fun dismiss() {
        try {
            super.dismiss()
        }catch (e : Exception){
            // The window may already be detached; the ad is released either way
        }finally {
            interstitialAd?.destroy()
        }
    }

    private fun resumeButtonStatus() {
        findViewById<TextView>(com.ss.a2is.aron.R.id.button_ctv)?.setText(com.ss.arison.R.string.apply)
        findViewById<View>(com.ss.a2is.aron.R.id.btn_earn_points)?.isEnabled = true
        findViewById<View>(com.ss.a2is.aron.R.id.progress_earn_point)?.visibility = View.GONE
    }

    fun log(msg: String) {
        Logger.d("ApplyForFreeDialog", msg)
    }
}
