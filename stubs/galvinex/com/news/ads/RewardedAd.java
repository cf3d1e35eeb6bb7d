/* Stand-in for the galvinex ad network's RewardedAd: no ad is ever filled; each load reports
 * onAdFailedToLoad(NO_FILL) to its listener on the main looper, so the caller's fallback runs. */
package galvinex.com.news.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.common.ads.AbsRewardedAd;
import com.ss.common.ads.RewardedAdListener;

public class RewardedAd implements AbsRewardedAd {

    /** The error code of a request that got no ad. */
    public static final int ERROR_NO_FILL = 3;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private boolean destroyed;

    @Override
    public void load(Context context, String adId, final RewardedAdListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(() -> {
            if (!destroyed) {
                listener.onAdFailedToLoad(ERROR_NO_FILL);
            }
        });
    }

    /** Nothing was loaded, so nothing is shown. */
    @Override
    public void show(Context context) {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    /** A failure still pending is dropped. */
    @Override
    public void destroy(Context context) {
        destroyed = true;
    }
}
