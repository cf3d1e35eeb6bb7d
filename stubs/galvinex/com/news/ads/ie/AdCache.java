/* Stand-in for the galvinex ie layer's AdCache: interstitial ads kept in this process under a key
 * (IEInterstitialAdsAgent uses its raw id string) so a later agent can reuse one not yet shown. */
package galvinex.com.news.ads.ie;

import com.ss.common.ads.AbsInterstitialAd;

import java.util.HashMap;
import java.util.Map;

public final class AdCache {

    private static final AdCache INSTANCE = new AdCache();

    private final Map<String, AbsInterstitialAd> ads = new HashMap<>();

    private AdCache() {
    }

    public static AdCache getInstance() {
        return INSTANCE;
    }

    public synchronized AbsInterstitialAd get(String key) {
        return ads.get(key);
    }

    /** Putting null removes the key. */
    public synchronized void put(String key, AbsInterstitialAd ad) {
        if (ad == null) {
            ads.remove(key);
        } else {
            ads.put(key, ad);
        }
    }

    public synchronized void remove(String key) {
        ads.remove(key);
    }
}
