/* Stand-in for Spotlight 1.x's OnSpotlightStateChangedListener: told when the overlay starts and ends. */
package com.takusemba.spotlight;

public interface OnSpotlightStateChangedListener {
    void onStarted();

    void onEnded();
}
