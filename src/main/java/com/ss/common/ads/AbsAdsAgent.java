/*
 * Contract for a single native ad: set it up with ids, load it, then create and bind its views and
 * read its text and icon. Load outcomes arrive through the Listener.
 */
package com.ss.common.ads;

import android.content.Context;
import android.view.View;

public interface AbsAdsAgent {
    View createView(Context context, int index);

    void initialize(Context context, String ids);

    void bindView(View view, int index);

    void setListener(Listener listener);

    String getCallToAction();

    String getIconUrl();

    String getDescription();

    void loadAd();

    String getTitle();

    interface Listener {
        void onAdLoaded(AbsAdsAgent agent);

        void onAdError(AbsAdsAgent agent, String error);
    }
}
