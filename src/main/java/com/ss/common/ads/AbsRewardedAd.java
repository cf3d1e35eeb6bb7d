/*
 * In AdsManager's agent, isReady is always false and show does nothing. So the only event a
 * listener ever receives there is onAdFailedToLoad, after load, unless destroy comes first.
 */
package com.ss.common.ads;

import android.content.Context;

/**
 * A rewarded ad agent, created by class name from the AD_AGENT_REWARD meta-data (see AdsFactory).
 * Written for this build.
 */
public interface AbsRewardedAd {
    /**
     * The result arrives through the listener, never as a return value.
     */
    void load(Context context, String ids, RewardedAdListener listener);

    void show(Context context);

    boolean isReady();

    /**
     * Releases the ad when its screen goes away; no listener call follows.
     */
    void destroy(Context context);
}
