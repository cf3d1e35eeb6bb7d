/*
 * Load listener for the earn-points interstitial. Both outcomes hide the spinner and log to
 * analytics and the ad logger. An error shows a long "failed" toast. A successful load shows the
 * dialog's current interstitial with an InterstitialAdCallback, then runs the ready hook and marks
 * the ad as loaded.
 */
package billing;

import android.widget.Toast;

import com.ss.a2is.aron.R;
import com.ss.berris.analytics.AdEventLogger;
import com.ss.common.ads.AbsInterstitialAd;

public final class InterstitialLoadCallback implements AbsInterstitialAd.LoadListener {
    final EarnPointDialog2 dialog;
    final AdEventLogger logger;
    final int adType;

    @Override
    public void onAdError(final String s) {
        this.dialog.log("ad error");
        EarnPointAnalytics.INSTANCE.logEvent(this.dialog.getContext(), "loadInterstitialError");
        // The error string from the ad SDK is passed to the logger unchanged.
        this.logger.triggerWithError(this.adType, s);
        EarnPointDialog2.access$hideLoading(this.dialog);
        Toast.makeText(this.dialog.getContext(), R.string.failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAdLoaded(final AbsInterstitialAd absInterstitialAd) {
        this.dialog.log("ad loaded");
        EarnPointDialog2.access$hideLoading(this.dialog);
        EarnPointAnalytics.INSTANCE.logEvent(this.dialog.getContext(), "loadInterstitialSucceed");
        this.logger.succeed(this.adType);
        this.logger.callShowMethod(this.adType);
        final AbsInterstitialAd interstitialAd = this.dialog.getInterstitialAd();
        // The ad is null if the dialog was dismissed before the load finished. In that case
        // nothing is shown, and neither the ready hook nor adLoaded is touched.
        if (interstitialAd == null) {
            return;
        }
        interstitialAd.show((AbsInterstitialAd.ShowListener)new InterstitialAdCallback(this));
        this.dialog.onRewardedAdReady();
        this.dialog.setAdLoaded(true);
    }

    InterstitialLoadCallback(final EarnPointDialog2 dialog, final AdEventLogger logger, final int adType) {
        super();
        this.dialog = dialog;
        this.logger = logger;
        this.adType = adType;
    }
}
