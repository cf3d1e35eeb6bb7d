/* Stand-in for the galvinex ad network's native ad: no ad is ever filled; loadAd reports
 * onAdError(this, "no fill") to the listener on the main looper, and the ad has no content. */
package galvinex.com.news.ads.ie;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.ss.common.ads.AbsAdsAgent;

public class NativeAd implements AbsAdsAgent {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Listener listener;

    @Override
    public void initialize(Context context, String adId) {
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        mainHandler.post(() -> {
            Listener l = listener;
            if (l != null) {
                l.onAdError(NativeAd.this, "no fill");
            }
        });
    }

    /** An empty container: there is no ad content to show. */
    @Override
    public View createView(Context context, int index) {
        return new FrameLayout(context);
    }

    /** Nothing was loaded, so nothing is bound. */
    @Override
    public void bindView(View view, int index) {
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getCallToAction() {
        return "";
    }

    @Override
    public String getIconUrl() {
        return "";
    }
}
