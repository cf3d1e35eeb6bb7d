package com.ss.common.ads;

import android.content.Context;

/**
 * A rewarded video as EarnPointDialog2 uses it: loaded with a listener, shown once loaded, and
 * destroyed with the dialog. Written for this build.
 */
public interface RewardedVideoAd {
    void load(Context context, String adId, RewardedVideoListener listener);

    void show();

    void destroy(Context context);
}
