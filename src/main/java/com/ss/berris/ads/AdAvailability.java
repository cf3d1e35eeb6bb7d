/*
 * Decides whether an ad of a given type may be shown now. It reads the type's last display time
 * from BerrisPreferences and turns it into whole elapsed minutes. It passes only when the user has
 * no access flag, AdSettings reports the type enabled, and the elapsed minutes reach the gap from
 * AdSettings.getAdType.
 */
package com.ss.berris.ads;

import com.ss.berris.impl.BerrisPreferences;
import com.ss.common.Logger;

import app.common.AppConfig;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AdAvailability {
    public static final AvailabilityChecker checker = new AvailabilityChecker((DefaultConstructorMarker) null);

    public static final class AvailabilityChecker {
        private AvailabilityChecker() {
        }

        public AvailabilityChecker(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean isAvailable(BerrisPreferences bPref, int i) {
            AppConfig appConfig = new AppConfig();
            long lastDisplayedInterstitial = bPref.getLastDisplayedInterstitial(i);
            // Never shown yet: treat the last display as the configured number of minutes ago.
            if (lastDisplayedInterstitial == 0 && i == AdSettings.Companion.getGoPremiumCnType()) {
                // For example, a configured value of 5 sets the time to now minus 300,000 ms, so
                // the next step yields 5 minutes. Other types keep 0, so their gap check compares
                // against minutes since the epoch.
                lastDisplayedInterstitial = System.currentTimeMillis() - appConfig.getInt(AppConfig.Companion.getTutorialDefaultHome()) * 60000L;
            }
            // Integer division truncates: 179,999 ms elapsed counts as 2 minutes.
            long currentTimeMillis = (System.currentTimeMillis() - lastDisplayedInterstitial) / 60000;
            int adType = AdSettings.Companion.getAdType(i);
            boolean hasAnyAccess = bPref.hasAnyAccess();
            boolean isEnabled = AdSettings.Companion.isEnabled(i);
            boolean z = false;
            if (!hasAnyAccess && isEnabled && currentTimeMillis >= ((long) adType)) {
                z = true;
            }
            Logger.d("Interstitial", "ad available: isPremium[" + hasAnyAccess + "], type[" + i + "], enabled[" + isEnabled + "], length[" + currentTimeMillis + "], interval[" + adType + "] -> " + z);
            return z;
        }
    }
}
