package com.ss.berris;

/**
 * Reports whether premium is active; clear resets that state.
 */
public interface BillingState {
    boolean isPremium();

    void clear();

    /**
     * Hides the dock and shows the keyboard.
     */
    void showKeyboardPanel();
}
