package com.ss.common.ads;

/**
 * Events of one rewarded video, as EarnPointsFragment listens to them. Written for this build.
 */
public interface RewardedAdCallback {
    void onLoaded();

    void onRewarded(int amount);

    void onOpened();

    void onFailedToLoad(int errorCode);

    void onStarted();

    void onClosed();

    void onLeftApplication();

    void onCompleted();
}
