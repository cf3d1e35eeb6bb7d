/*
 * Show listener for the earn-points interstitial, built by InterstitialLoadCallback and reaching
 * the dialog, ad logger and ad type through it. Here a shown ad counts as earned. onAdShown
 * records the time and sets the flag, and onAdClosed grants points only when the flag is set.
 */
package billing;

import android.content.Context;

import com.ss.common.ads.AbsInterstitialAd;

public final class InterstitialAdCallback implements AbsInterstitialAd.ShowListener {
    private boolean rewarded;
    final InterstitialLoadCallback loadCallback;

    @Override
    public void onAdClicked(final AbsInterstitialAd absInterstitialAd) {
        this.loadCallback.dialog.log("adClicked");
        // Clicks are counted under the same ad type that was used for loading.
        this.loadCallback.logger.click(this.loadCallback.adType);
    }

    @Override
    public void onAdShown(final AbsInterstitialAd absInterstitialAd) {
        this.loadCallback.dialog.log("adShow");
        EarnPointAnalytics.INSTANCE.logEvent(this.loadCallback.dialog.getContext(), "interstitialShow");
        this.loadCallback.dialog.setLastRewardTime(System.currentTimeMillis());
        this.rewarded = true;
        this.loadCallback.logger.display(this.loadCallback.adType);
    }

    @Override
    public void onAdClosed() {
        this.loadCallback.dialog.log("adClosed");
        // Points are granted only after the ad was actually shown
        if (this.rewarded) {
            // Cleared before granting, so a second close event grants nothing.
            this.rewarded = false;
            EarnPointAnalytics.INSTANCE.logEvent((Context)this.loadCallback.dialog.getActivity(), "f_" + this.loadCallback.dialog.getFrom() + "_getRewards");
            this.loadCallback.dialog.grantRewards();
        }
    }

    InterstitialAdCallback(final InterstitialLoadCallback loadCallback) {
        super();
        this.loadCallback = loadCallback;
    }
}
