/*
 * Results come through AdListener rather than return values. In AdsManager's no-fill agent, the
 * listener is read only when the posted error runs. A listener set after loadAd but before that
 * moment still hears it, and destroy before that silences it.
 */
package com.ss.common.ads;

import android.content.Context;
import android.view.View;

/**
 * A banner ad agent as BaseBannerAdLauncher uses it; AdsManager hands them out. Written for this
 * build.
 */
public interface AbsBannerAdsAgent {
    void init(Context context, String adId);

    void setAdListener(AdListener listener);

    void loadAd();

    /**
     * Returns the banner's view, or null when there is none to show. onImpression runs when the
     * ad reports an impression.
     */
    View display(Context context, Runnable onImpression);

    void destroy();

    /**
     * Callbacks pass the agent so one listener can serve several agents.
     */
    interface AdListener {
        void onAdLoaded(AbsBannerAdsAgent ad);

        void onError(AbsBannerAdsAgent ad, String errorMsg);

        void onAdClicked(AbsBannerAdsAgent ad);
    }
}
