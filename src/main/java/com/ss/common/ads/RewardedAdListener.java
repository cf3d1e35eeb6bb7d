/*
 * Callbacks of one load-and-show cycle. The int codes of onRewarded and onAdFailedToLoad come from
 * the agent, and AdsManager passes ERROR_NO_FILL (3) when nothing fills.
 */
package com.ss.common.ads;

/**
 * Events of one rewarded ad load, as IERewardedAd forwards them. Written for this build: the ad
 * network behind it fills nothing (onAdFailedToLoad) unless a test makes it fill a video.
 */
public interface RewardedAdListener {
    void onAdLoaded();

    void onRewarded(int code);

    void onAdFailedToLoad(int code);

    void onAdOpened();

    void onVideoStarted();

    void onAdClosed();

    void onAdLeftApplication();

    void onVideoCompleted();
}
