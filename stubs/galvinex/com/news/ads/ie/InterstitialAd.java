/* Stand-in for the galvinex ad network's interstitial ad: no ad is ever filled; each load (or
 * preload) reports onAdError("no fill") to its listener on the main looper, the ad is never
 * ready, and show answers AbsInterstitialAd.resultNotReady(). */
package galvinex.com.news.ads.ie;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.common.ads.AbsInterstitialAd;

public class InterstitialAd implements AbsInterstitialAd {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void initialize(Context context, String id) {
    }

    @Override
    public void preload(LoadListener listener) {
        load(listener);
    }

    @Override
    public void load(final LoadListener listener) {
        if (listener == null) {
            return;
        }
        mainHandler.post(() -> listener.onAdError("no fill"));
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public int show(ShowListener listener) {
        return AbsInterstitialAd.resultNotReady();
    }

    @Override
    public void destroy() {
    }
}
