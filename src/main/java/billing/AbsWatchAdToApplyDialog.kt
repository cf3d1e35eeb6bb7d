/*
 * Gates a dialog's apply step behind an interstitial ad. load() is the entry point: premium users
 * apply straight away, and everyone else either sees a ready ad or waits while one loads first.
 * The close callback in showAd applies the choice only if the ad was actually shown. The loading
 * flag and the button and progress state are shared by load(), that close callback and failed(),
 * and every path that ends an attempt clears both.
 */
package billing

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Toast
import com.ss.a2is.aron.R
import com.ss.berris.impl.BerrisPreferences
import com.ss.common.Logger
import com.ss.common.ads.AbsInterstitialAd

/**
 * A dialog whose choice is applied once the user has watched the interstitial ad given (premium
 * users apply without one): the subclass builds its content in doShow and applies in onRewarded,
 * which runs after an ad was shown and closed. preload starts loading the ad when the dialog is
 * made; a load that fails tells the user and applies nothing.
 */
abstract class AbsWatchAdToApplyDialog(
    val activity: Activity,
    val from: String,
    preload: Boolean,
    themeResId: Int,
    cancelable: Boolean,
    private val ad: AbsInterstitialAd
) : Dialog(activity, themeResId) {

    /** Premium (or in its trial): no ad to watch. */
    val isPremium: Boolean = BerrisPreferences(activity).isPremiumOrTrial()

    /**
     * Makes load() ignore further taps while an ad is loading or on screen; it is cleared when the
     * ad closes or the attempt fails.
     */
    private var loading = false

    init {
        setCancelable(cancelable)
        // Preloading is skipped for premium users and when the ad is already loaded. Its outcome
        // is only logged, because load() checks isReady() again and loads on demand.
        if (preload && !isPremium && !ad.isReady()) {
            ad.preload(object : AbsInterstitialAd.LoadListener {
                override fun onAdLoaded(ad: AbsInterstitialAd) {
                    log("preloaded")
                }

                override fun onAdError(msg: String) {
                    log("preload failed: $msg")
                }
            })
        }
    }

    /** Builds the content and shows the dialog. */
    abstract fun doShow()

    /** The ad was watched (or not needed): apply the choice. */
    abstract fun onRewarded()

    /** Shows the ad (loading it first if needed), then applies. */
    fun load() {
        // Premium users skip the flag and the loading UI entirely, so onRewarded runs on every
        // call.
        if (isPremium) {
            onRewarded()
            return
        }
        if (loading) return
        loading = true
        showLoading(true)
        EarnPointAnalytics.logEvent(activity, "f_" + from + "_watchAd")
        // A ready ad, for instance one from the preload in init, is shown at once. Otherwise it is
        // loaded and shown from the load callback, and a load error ends the attempt through
        // failed().
        if (ad.isReady()) {
            showAd()
        } else {
            ad.load(object : AbsInterstitialAd.LoadListener {
                override fun onAdLoaded(ad: AbsInterstitialAd) {
                    showAd()
                }

                override fun onAdError(msg: String) {
                    log("ad error: $msg")
                    failed()
                }
            })
        }
    }

    private fun showAd() {
        val result = ad.show(object : AbsInterstitialAd.ShowListener {
            private var shown = false

            override fun onAdShown(ad: AbsInterstitialAd) {
                shown = true
            }

            override fun onAdClicked(ad: AbsInterstitialAd) {
                log("ad clicked")
            }

            override fun onAdClosed() {
                loading = false
                showLoading(false)
                // closing an ad that never showed applies nothing; shown is cleared so a second
                // close cannot apply twice
                if (shown) {
                    shown = false
                    EarnPointAnalytics.logEvent(activity, "f_" + from + "_getRewards")
                    onRewarded()
                }
            }
        })
        // A show call that does not report resultShown ends the attempt at once: the button is
        // re-enabled, the progress is hidden and the failure toast appears.
        if (result != AbsInterstitialAd.resultShown()) {
            failed()
        }
    }

    private fun failed() {
        loading = false
        showLoading(false)
        // The choice is not applied on this path; the user only sees the toast.
        Toast.makeText(context, R.string.failed, Toast.LENGTH_LONG).show()
    }

    /** The apply button waits (with its progress) while the ad loads; layouts without them are fine. */
    private fun showLoading(on: Boolean) {
        findViewById<View>(R.id.btn_earn_points)?.isEnabled = !on
        findViewById<View>(R.id.progress_earn_point)?.visibility = if (on) View.VISIBLE else View.GONE
    }

    private fun log(msg: String) {
        Logger.d("WatchAdToApply", msg)
    }
}
