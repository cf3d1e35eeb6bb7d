/* Stand-in for the galvinex ad network's RewardedAd: no ad is ever filled; each load reports
 * onAdFailedToLoad(NO_FILL) to its listener on the main looper, so the caller's fallback runs.
 *
 * Only a test can make the network fill, through RewardedAd.TestNetwork (nothing in the app calls
 * it). While a test has called TestNetwork.fill(true), a load reports onAdLoaded instead, and
 * show() then plays the loaded video once as a network does: onAdOpened, onVideoStarted,
 * onVideoCompleted, onRewarded and onAdClosed, posted on the main looper. reset() makes the
 * network fill nothing again. */
package galvinex.com.news.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.common.ads.AbsRewardedAd;
import com.ss.common.ads.RewardedAdListener;

public class RewardedAd implements AbsRewardedAd {

    /** The error code of a request that got no ad. */
    public static final int ERROR_NO_FILL = 3;

    /** The reward a watched video reports to onRewarded. */
    public static final int REWARD_AMOUNT = 1;

    /** For tests only: whether the network fills the loads that follow. Nothing in the app calls this. */
    public static final class TestNetwork {
        private static boolean fill;

        private TestNetwork() {
        }

        public static synchronized void fill(boolean fills) {
            fill = fills;
        }

        public static synchronized void reset() {
            fill = false;
        }

        static synchronized boolean fills() {
            return fill;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean destroyed;

    /** The listener of the video loaded and not yet shown; null when there is none. */
    private RewardedAdListener loaded;

    @Override
    public void load(Context context, String adId, final RewardedAdListener listener) {
        if (listener == null) {
            return;
        }
        final boolean filled = TestNetwork.fills();
        mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            if (filled) {
                loaded = listener;
                listener.onAdLoaded();
            } else {
                listener.onAdFailedToLoad(ERROR_NO_FILL);
            }
        });
    }

    /** Plays the loaded video, once; without one nothing is shown. */
    @Override
    public void show(Context context) {
        final RewardedAdListener listener = loaded;
        loaded = null;
        if (listener == null || destroyed) {
            return;
        }
        mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            listener.onAdOpened();
            listener.onVideoStarted();
            listener.onVideoCompleted();
            listener.onRewarded(REWARD_AMOUNT);
            listener.onAdClosed();
        });
    }

    @Override
    public boolean isReady() {
        return loaded != null && !destroyed;
    }

    /** A callback still pending is dropped. */
    @Override
    public void destroy(Context context) {
        destroyed = true;
        loaded = null;
    }
}
