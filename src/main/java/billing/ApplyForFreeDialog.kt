/*
 * Shows a dialog that unlocks a theme, keyboard or plugin after the user watches an interstitial
 * ad. The init block picks the layout and preview from `from`, and both buttons are wired there.
 * The earn button runs startUnlockAd, which loads an ad and shows it as soon as it loads. Closing
 * an ad that was actually shown sets status to APPLIED and dismisses the dialog. showWithCallback
 * registers the dismiss listener that passes the final status to the caller, and dismiss always
 * destroys the current ad.
 */
package billing

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.ss.a2is.aron.R
import com.ss.berris.analytics.AdEventLogger
import com.ss.berris.ads.AdSettings
import com.ss.berris.impl.BerrisPreferences
import com.ss.arison.plugins.PluginFactory
import com.ss.arison.plugins.PluginSettings
import com.ss.common.Logger
import com.ss.common.WrapImageLoader
import com.ss.common.ads.AbsInterstitialAd
import com.ss.common.ads.AdsFactory
import indi.shinado.piping.bridge.IConfigBridge

class ApplyForFreeDialog(val activity: Activity, val from: String, private val preview: String) : Dialog(activity, R.style.MGDialog){

    /**
     * Stays NONE unless a shown ad is closed; the dismiss listener from showWithCallback reports
     * whatever value it holds at that moment.
     */
    private var status = IConfigBridge.Status.NONE
    
    /**
     * Replaced on every startUnlockAd call and kept here so dismiss can destroy it.
     */
    private var interstitialAd: AbsInterstitialAd? = null

    init {

        // Any `from` that contains "plugin" gets the plugin preview layout. Everything else gets
        // the theme layout, where only "applyKeyboard" changes the message text.
        if(from.contains("plugin")){
            setContentView(R.layout.dialog_unlock_free_4_plugins_v3)
            showPluginPreview()
        }else{
            setContentView(R.layout.dialog_free_unlock_theme)

            if("applyKeyboard" == from){
                findViewById<TextView>(R.id.apply_free_message).setText(R.string.free_unlock_keyboard)
            }
            WrapImageLoader.getInstance().displayImage(preview, findViewById<ImageView>(R.id.theme_preview))
        }

        findViewById<View>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }

        findViewById<View>(R.id.btn_earn_points).setOnClickListener {
            startUnlockAd()
        }
        // Back and outside taps cannot close the dialog, so it ends only through the cancel button
        // or a completed reward.
        setCancelable(false)
    }

    // -1 means the slot has no configured plugin, so the slot's default is used
    private fun getPluginId(slot: Int, configSlot: Int): Int {
        // For example, slot 1 with configSlot -1 returns the slot1_default_id resource, and any
        // other slot with -1 returns slot2_default_id. Every other configSlot value is returned
        // unchanged.
        if(configSlot == -1){
            return context.resources.getInteger(if(slot == 1) R.integer.slot1_default_id else R.integer.slot2_default_id)
        }
        return configSlot
    }

    private fun showPluginPreview() {
        val prefs = BerrisPreferences(activity)
        val pid = activity.packageName

        val wpp = prefs.getWpp(pid)
        val slotProvider = PluginSettings(activity)

        val wallpaperImg: ImageView = findViewById(R.id.wallpaper)
        // the wallpaper is either a color value or an image to load
        try{
            // A numeric wallpaper string such as "-16777216" parses to a solid black drawable. Any
            // value that is not an integer throws here and is loaded as an image instead.
            wallpaperImg.setImageDrawable(ColorDrawable(Integer.parseInt(wpp)))
        }catch (e: Exception){
            WrapImageLoader.getInstance().displayImage(wpp, wallpaperImg)
        }

        
        val slot: Int
        val plugin1: ImageView
        val plugin2: ImageView

        // The local names are swapped relative to the view ids. For "plugin1" or "unlock1", view
        // plugin2 shows slot 2's current plugin icon and view plugin1 shows the preview. In every
        // other case, slot 1's icon goes in view plugin1 and the preview goes in view plugin2.
        if("plugin1" == from || "unlock1" == from){
            slot = 2
            plugin1 = findViewById(R.id.plugin2)
            plugin2 = findViewById(R.id.plugin1)
        }else{
            slot = 1
            plugin1 = findViewById(R.id.plugin1)
            plugin2 = findViewById(R.id.plugin2)
        }
        val configSlot = slotProvider.getSlot(slot)

        val default = getPluginId(slot, configSlot)


        plugin1.setImageResource(PluginFactory.instance.getNameResId(default))
        WrapImageLoader.getInstance().displayImage(preview, plugin2)
    }

    private fun startUnlockAd() {
        // The button is disabled and the spinner shown so repeated taps cannot start parallel
        // loads. Both load callbacks restore the button.
        findViewById<TextView>(R.id.button_ctv).setText(R.string.applying)
        findViewById<View>(R.id.btn_earn_points).isEnabled = false
        findViewById<View>(R.id.progress_earn_point).visibility = View.VISIBLE
        logMessage("loadInterstitialAd")

        val type = AdSettings.rewardInterstitialType
        val logger = AdEventLogger(context);

        val adId = AdSettings.getAdId(context, type)
        // A fresh ad object is created per attempt, so an earlier ad is no longer referenced by
        // the field.
        interstitialAd = AdsFactory.createInterstitialAd()
        interstitialAd?.let { mo ->
            mo.initialize(context, adId)

            logger.load(type)
            logMessage("loading ad....")
            mo.load(object : AbsInterstitialAd.LoadListener {
                override fun onAdError(msg: String) {
                    logMessage("ad error")
                    EarnPointAnalytics.logEvent(context, "loadInterstitialError")
                    logger.triggerWithError(type, msg)
                    resetApplyButton()
                    Toast.makeText(context, R.string.failed, Toast.LENGTH_LONG).show()
                }

                override fun onAdLoaded(ad: AbsInterstitialAd) {
                    logMessage("ad loaded")
                    resetApplyButton()
                    EarnPointAnalytics.logEvent(context, "loadInterstitialSucceed")

                    logger.succeed(type)
                    logger.callShowMethod(type)
                    // The ad is shown immediately on load, with no further user action.
                    interstitialAd!!.show(object : AbsInterstitialAd.ShowListener {

                        // Set only by onAdShown, so closing an ad that never displayed grants
                        // nothing.
                        private var rewardPending = false;

                        override fun onAdClosed() {
                            logMessage("adClosed")
                            if(rewardPending){
                                // Cleared before rewarding, so a repeated close callback cannot
                                // apply twice.
                                rewardPending = false

                                EarnPointAnalytics.logEvent(activity, "f_$from" + "_getRewards")
                                // Dismissing here fires the listener from showWithCallback with
                                // APPLIED.
                                markApplied()
                            }
                        }

                        override fun onAdClicked(ad: AbsInterstitialAd) {
                            logMessage("adClicked")
                            logger.click(type)
                        }

                        override fun onAdShown(ad: AbsInterstitialAd) {
                            logMessage("adShow")
                            EarnPointAnalytics.logEvent(context, "interstitialShow")
                            rewardPending = true
                            logger.display(type)
                        }

                    })
                }

            })


        }

    }

    private fun markApplied() {
        status = IConfigBridge.Status.APPLIED
        dismiss()
    }

    private fun resetApplyButton() {
        findViewById<TextView>(R.id.button_ctv)?.setText(R.string.apply)
        findViewById<View>(R.id.btn_earn_points)?.isEnabled = true
        findViewById<View>(R.id.progress_earn_point)?.visibility = View.GONE
    }

    fun logMessage(msg: String){
        Logger.d("ApplyForFreeDialog", msg)
    }

    /**
     * With startUnlock true, the ad loads right away without waiting for the button. The listener
     * is attached after show, and the ad callbacks arrive later, so a rewarded dismissal still
     * reaches `then`.
     */
    fun showWithCallback(startUnlock: Boolean, then: (status: IConfigBridge.Status) -> Unit){
        EarnPointAnalytics.logEvent(activity, "f_$from" + "_4free_show")
        show()

        if(startUnlock){
            startUnlockAd()
        }

        setOnDismissListener {
            EarnPointAnalytics.logEvent(activity, "f_$from" + "_4free_$status")
            then.invoke(status)
        }
    }

    /**
     * This also runs when markApplied dismisses from inside the ad's close callback, so the ad is
     * destroyed after its reward is handled.
     */
    override fun dismiss() {
        super.dismiss()
        interstitialAd?.destroy()
    }
}
