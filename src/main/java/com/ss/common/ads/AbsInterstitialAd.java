package com.ss.common.ads;

import android.content.Context;

public interface AbsInterstitialAd {

    /**
     * Companion exposes the single States instance.
     */
    States Companion = States.INSTANCE;

    final class States {
        /**
         * Set to -1 and -2 in the static block, negative so they never clash with the 0 to 3
         * lifecycle states.
         */
        private static final int STATE_UNKNOWN;
        private static final int STATE_ERROR;
        public final int getErrorState() {
            return STATE_ERROR;
        }

        public final int getUnknownState() {
            return STATE_UNKNOWN;
        }

        public final int getIdleState() {
            return STATE_IDLE;
        }

        /**
         * Only idle, unknown and error have getters.
         */
        private static final int STATE_IDLE = 0;
        private static final int STATE_LOADING = 1;
        private static final int STATE_READY = 2;
        private static final int STATE_SHOWING = 3;
        static final States INSTANCE;

        private States() {
        }

        static {
            INSTANCE = new States();
            STATE_UNKNOWN = -1;
            STATE_ERROR = -2;
        }
    }

    int register(ShowListener listener);

    void show(Context context, String placement);

    public interface ShowListener {
        void isOffline();

        void didShowAd(AbsInterstitialAd ad);

        void didFinishAd(AbsInterstitialAd ad);
    }

    void setCallback(AdCallback callback);

    boolean isLoaded();

    void release();

    void removeCallback(AdCallback callback);

    public interface AdCallback {
        void onLoaded(AbsInterstitialAd absInterstitialAd);
        void onError(String message);
    }
}
