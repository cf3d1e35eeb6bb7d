package com.ss.common.ads;

import android.content.Context;
import android.view.View;

public interface AbsAdsAgent {
    View createView(Context context, int screenId);

    void loadAd(Context context, String placement);

    void applyStyle(View adContainer, int position);

    void setListener(ProviderListener providerListener);

    String getPlacement();

    String getUrl();

    String getSubtitle();

    void release();

    String getName();

    /**
     * Callbacks pass the agent so one listener can serve several agents.
     */
    interface ProviderListener {
        void onLoaded(AbsAdsAgent agent);

        void onError(AbsAdsAgent agent, String message);
    }
}
