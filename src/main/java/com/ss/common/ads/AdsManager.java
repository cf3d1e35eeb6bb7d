/*
 * Every ad here fails asynchronously: both kinds post their failure to the main looper instead of
 * calling back inline, so listeners hear it only after the calling method returns. Banners are
 * created fresh per call, while a single rewarded agent is shared through the static field.
 * Calling destroy on either before the post runs suppresses the failure.
 */
package com.ss.common.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Hands out the banner and rewarded ads. Written for this build, which has no ad network: every
 * ad it gives loads nothing and reports the failure to its listener on the main looper, so the
 * callers' fallbacks run.
 */
public final class AdsManager {

    /**
     * The error code of a request that got no ad.
     */
    public static final int ERROR_NO_FILL = 3;

    /**
     * Shared by the dialogs that offer a rewarded video.
     */
    public static final AbsRewardedAd rewardedAd = new NoFillRewardedAd();

    /**
     * No interstitial ad is handed out here: callers find none and skip it.
     */
    public static final AbsInterstitialAd interstitialAd = null;

    /**
     * Bound to the main looper when the class loads, so posting onto it works from any thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdsManager() {
    }

    /**
     * A new banner agent on each call.
     */
    public static AbsBannerAdsAgent getBannerAd() {
        return new NoFillBannerAd();
    }

    private static final class NoFillBannerAd implements AbsBannerAdsAgent {
        private AdListener listener;
        /**
         * Set by destroy and checked by the posted error, so a destroyed agent never reports.
         */
        private boolean destroyed;

        @Override
        public void init(Context context, String adId) {
        }

        @Override
        public void setAdListener(AdListener listener) {
            this.listener = listener;
        }

        @Override
        public void loadAd() {
            // Posting rather than calling inline lets the caller finish its setup before onError
            // arrives. Each loadAd posts exactly one error.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when the post runs, not when loadAd was called.
                    AdListener l = listener;
                    if (!destroyed && l != null) {
                        l.onError(NoFillBannerAd.this, "no fill");
                    }
                }
            });
        }

        /**
         * Nothing was loaded, so there is no view.
         */
        @Override
        public View display(Context context, Runnable onImpression) {
            return null;
        }

        @Override
        public void destroy() {
            destroyed = true;
            listener = null;
        }
    }

    private static final class NoFillRewardedAd implements AbsRewardedAd {
        /**
         * Holds listeners whose failure is still undelivered. Because it is a set, loading twice
         * with the same listener before the post runs yields one onAdFailedToLoad: the second post
         * finds it already removed.
         */
        private final java.util.Set<RewardedAdListener> pending = new java.util.HashSet<>();

        @Override
        public void load(Context context, String ids, final RewardedAdListener listener) {
            if (listener == null) {
                return;
            }
            pending.add(listener);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // remove returns false when destroy has cleared the set, or when an earlier
                    // post already reached this listener.
                    if (pending.remove(listener)) {
                        listener.onAdFailedToLoad(ERROR_NO_FILL);
                    }
                }
            });
        }

        /**
         * Drops the failures still pending, so no listener is called after its screen is gone.
         */
        @Override
        public void destroy(Context context) {
            // pending belongs to the single shared rewardedAd, so this drops the undelivered
            // failures of every listener, not only those of the calling screen. The context is not
            // used.
            pending.clear();
        }

        /**
         * Nothing was loaded, so nothing is shown.
         */
        @Override
        public void show(Context context) {
        }

        @Override
        public boolean isReady() {
            // Always false, because nothing is ever loaded.
            return false;
        }
    }
}
