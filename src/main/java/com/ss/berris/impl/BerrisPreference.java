/*
 * Makes one BerrisPreferences per instance and passes the premium VIP read and write straight
 * through to it, storing nothing itself.
 */
package com.ss.berris.impl;

import android.content.Context;

/**
 * The app's preferences as the redeem helper reads them: the VIP premium flag, kept where
 * {@link BerrisPreferences} keeps it.
 */
public final class BerrisPreference {

    private final BerrisPreferences prefs;

    public BerrisPreference(Context context) {
        prefs = new BerrisPreferences(context);
    }

    public boolean isPremiumVIP() {
        return prefs.isPremiumVip();
    }

    public void setPremiumVIP(boolean vip) {
        prefs.setPremiumVip(vip);
    }
}
