/* Stand-in for the galvinex ie layer's CachedInterstitialAdsAgent: wraps an interstitial ad taken
 * from AdCache; every call goes to the wrapped ad, which unwrap() returns. */
package galvinex.com.news.ads.ie;

import android.content.Context;

import com.ss.common.ads.AbsInterstitialAd;

public class CachedInterstitialAdsAgent implements AbsInterstitialAd {

    private final AbsInterstitialAd ad;

    public CachedInterstitialAdsAgent(AbsInterstitialAd ad) {
        this.ad = ad;
    }

    public AbsInterstitialAd unwrap() {
        return ad;
    }

    @Override
    public void initialize(Context context, String id) {
        ad.initialize(context, id);
    }

    @Override
    public void preload(LoadListener listener) {
        ad.preload(listener);
    }

    @Override
    public void load(LoadListener listener) {
        ad.load(listener);
    }

    @Override
    public boolean isReady() {
        return ad.isReady();
    }

    @Override
    public int show(ShowListener listener) {
        return ad.show(listener);
    }

    @Override
    public void destroy() {
        ad.destroy();
    }

    @Override
    public String toString() {
        return "Cached(" + ad + ")";
    }
}
