/*
 * Single-method callback for when a typed-out message has been fully displayed.
 */
package com.ss.aris.open.console.text;

/**
 * Told once a typed-out message has been fully shown.
 */
public interface OnMessageDisplayedCallback {
    void onMessageDisplayed();
}
