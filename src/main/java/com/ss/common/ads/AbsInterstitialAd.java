package com.ss.common.ads;

import android.content.Context;

public interface AbsInterstitialAd {

    /**
     * The results of show. Not ready (nothing loaded, or every record failed) and error are
     * negative so they never clash with shown.
     */
    static int resultShown() {
        return 1;
    }

    static int resultNotReady() {
        return -1;
    }

    static int resultError() {
        return -2;
    }

    /**
     * @return resultShown() when the ad is being shown (onAdShown and onAdClosed follow),
     * otherwise resultNotReady() or resultError()
     */
    int show(ShowListener listener);

    /**
     * Names the ad to load: ";"-separated "network:adId" records. Nothing is requested until load.
     */
    void initialize(Context context, String id);

    public interface ShowListener {
        void onAdClosed();

        void onAdClicked(AbsInterstitialAd ad);

        void onAdShown(AbsInterstitialAd ad);
    }

    /**
     * The result arrives through the listener rather than a return value.
     */
    void load(LoadListener listener);

    boolean isReady();

    void destroy();

    void preload(LoadListener listener);

    public interface LoadListener {
        void onAdLoaded(AbsInterstitialAd ad);
        void onAdError(String msg);
    }
}
