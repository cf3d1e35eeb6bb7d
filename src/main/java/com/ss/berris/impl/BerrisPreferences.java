/*
 * Wraps the private "berris_pref" preferences that record entitlements and counters: premium
 * flags, reward points, invitation counts, interstitial display times, per-package wpp strings,
 * and install and promotion timestamps. Every write goes through apply(). isPremiumOrTrial is the
 * central access check. It combines the stored flags, the points threshold and remote AppConfig
 * values with the install time saved by markFirstInstalled, so the trial window only counts from
 * install once markFirstInstalled has run.
 */
package com.ss.berris.impl;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.AppConfig;

import com.ss.common.Logger;

public final class BerrisPreferences {
    private final Context context;
    private final SharedPreferences prefs;


    /**
     * Only the presence of the "redeemCode" key counts; its stored value is never read.
     */
    private final boolean hasRedeemCode() {
        return this.prefs.contains("redeemCode");
    }

    private final boolean alwaysTrue() {
        return true;
    }

    public final int getPoints() {
        return this.prefs.getInt("points", 0);
    }

    /**
     * Adds to the stored total but clamps the saved value at zero, while returning the unclamped
     * sum: 5 points plus -8 saves 0 and returns -3. Each call also stamps lastRewardVideoWatchMs
     * with the current time.
     */
    public final int addPoints(int points) {
        points += this.getPoints();
        this.prefs.edit()
                .putInt("points", Math.max(0, points))
                .putLong("lastRewardVideoWatchMs", System.currentTimeMillis())
                .apply();
        return points;
    }

    /**
     * Reads the string under "wpp_" plus the package name; the default is an empty string when
     * setWpp has saved nothing.
     */
    public final String getWpp(String pkg) {
        SharedPreferences sharedPreferences = this.prefs;
        StringBuilder stringBuilder = new StringBuilder()
          .append("wpp_")
          .append(pkg);
        pkg = "";
        String value = sharedPreferences.getString(stringBuilder.toString(), pkg);
        return value;
    }

    public final void setInvitationCounts(int total, int counting) {
        this.prefs.edit().putInt("invitationCounting", counting)
                .putInt("totalInvitationCounting", total).apply();
    }

    public final void setLastDisplayedInterstitial(int slot, long timeMs) {
        this.prefs.edit().putLong("last_displayed_interstitial_"+ slot, timeMs).apply();
    }

    public final void setWpp(String pkg, String value) {
        this.prefs.edit().putString("wpp_"+ pkg, value).apply();
    }

    public final void setPremiumVip(boolean bl) {
        this.prefs.edit().putBoolean("isPremiumVIP", bl).apply();
    }

    public final long getLastRewardVideoWatchMs() {
        return this.prefs.getLong("lastRewardVideoWatchMs", 0L);
    }

    public final long getLastDisplayedInterstitial(int slot) {

        return this.prefs.getLong("last_displayed_interstitial_"+ slot, 0L);
    }

    public final void removeWpp(String pkg) {
        this.prefs.edit().remove("wpp_"+ pkg).apply();
    }

    public final void setHasAttemptPurchase(boolean bl) {
        this.prefs.edit().putBoolean("hasAttemptPurchase", bl).apply();
    }

    public final void setOriginal(String from) {
        this.prefs.edit().putString("original", from).apply();
    }

    public final void setPremiumSecondary(boolean bl) {
        this.prefs.edit().putBoolean("isPremium2", bl).apply();
    }

    public final boolean isPro() {
        return this.prefs.getBoolean("isPro", false);
    }

    /**
     * Returns the previous value and stores its flip between 0 and 1 under "last_<name>_type". The
     * first call returns 0 and saves 1; the next returns 1 and saves 0.
     */
    public final int toggleLastType(String name) {
        String key = "last_"+ name + "_type";
        SharedPreferences sharedPreferences = this.prefs;
        int type = sharedPreferences.getInt(key, 0);
        sharedPreferences.edit().putInt(key, (type + 1) % 2).apply();
        return type;
    }

    public final void setFromAdCampaign(boolean bl) {
        this.prefs.edit().putBoolean("fromAdCampaign", bl).apply();
    }

    public final boolean isPremiumUser() {
        return this.prefs.getBoolean("isPremium", false) || this.prefs.getBoolean("isPremium2", false) || this.isPremiumVip();
    }

    public final void setUnlockWidgetIfDefaultLauncherSet(boolean bl) {
        this.prefs.edit().putBoolean("unlockWidgetIfDefaultLauncherSet", bl).apply();
    }

    /**
     * Any paid flag, either invitation flag, or a saved redeem code grants access; the alwaysTrue
     * term never changes the outcome.
     */
    public final boolean hasAnyAccess() {
        return this.isPremiumUser() || this.isPremiumByInvited()
          || this.isPremiumByInviting() || this.hasRedeemCode() && this.alwaysTrue();
    }

    public final boolean isPremiumOrTrial() {
        AppConfig appConfig = AppConfig.Companion.getInstance();
        boolean received = appConfig.getBoolean(AppConfig.Companion.getFreeTrailMin());
        Logger.d("bPref", "has received config:" + received);
        // Pro-production builds grant access outright until the AppConfig boolean under the
        // getFreeTrailMin key reads true.
        if (AppUtils.isProProduction() && !received) {
            return true;
        }
        boolean isPro = AppUtils.isProProduction();
        boolean result = false;
        // Other builds need hasAnyAccess or enough points; remote unlocks and the trial window
        // play no part for them.
        if (!isPro) {
            if (this.hasAnyAccess() || this.hasReachedPointsThreshold()) {
                result = true;
            }
            Logger.d("bPref", "not pro -> " + result);
            return result;
        }
        // Pro builds can also be unlocked per channel by a remote boolean whose key is the
        // getShouldConsumePoints value, an underscore and the channel.
        String key = AppConfig.Companion.getShouldConsumePoints() + "_" + AppUtils.getChannel(this.context);
        boolean unlocked = appConfig.getBoolean(key);
        boolean hasAccess = this.hasAnyAccess() || this.hasReachedPointsThreshold() || unlocked;
        Logger.d("bPref", key + " -> " + unlocked);
        if (!hasAccess) {
            // still inside the free trial window after install
            int trialMinutes = AppConfig.Companion.getInstance().getInt(AppConfig.Companion.getProConfigurable());
            // Whole minutes since the saved install time, truncated. With a 60-minute setting, 30
            // minutes after install gives true, and 60 or more gives false. An install time of 0
            // measures from the epoch, which gives a very large count.
            long minutes = (System.currentTimeMillis() - this.getInstalledTime()) / 60000L;
            Logger.d("bPref", "free trail:" + minutes + ", " + trialMinutes);
            return minutes < (long)trialMinutes ? true : result;
        }
        return true;
    }

    public final boolean isPremiumOrPro() {
        return this.isPremiumOrTrial() || this.isPro();
    }

    public final boolean isWidgetUnlockedForDay() {
        // True for 24 hours (86,400,000 ms, inclusive) after markWidgetUnlocked. With no stamp,
        // the default 0 makes the gap far larger, so the result is false.
        return System.currentTimeMillis() - this.prefs.getLong("unlockWidget4Free", 0L) <= 86400000L;
    }

    public final void markWidgetUnlocked() {
        this.prefs.edit().putLong("unlockWidget4Free", System.currentTimeMillis()).apply();
    }

    /**
     * Reads the threshold from a new AppConfig under the getDisplayCountDown key; points equal to
     * the threshold already count as reached.
     */
    public final boolean hasReachedPointsThreshold() {
        int points = this.getPoints();
        AppConfig appConfig = new AppConfig();
        int threshold = appConfig.getInt(AppConfig.Companion.getDisplayCountDown());
        return points >= threshold;
    }

    public final boolean isPremiumVip() {
        return this.prefs.getBoolean("isPremiumVIP", false);
    }

    public final boolean isPremiumSecondary() {
        return this.prefs.getBoolean("isPremium2", false);
    }

    public final boolean hasAttemptedPurchase() {
        return this.prefs.getBoolean("hasAttemptPurchase", false);
    }

    public final int getInvitationCounting() {
        return this.prefs.getInt("invitationCounting", 0);
    }

    public final int getTotalInvitationCounting() {
        return this.prefs.getInt("totalInvitationCounting", 0);
    }

    public final boolean isPremiumByInviting() {
        return this.prefs.getBoolean("isPremiumByInviting", false);
    }

    public final boolean isPremiumByInvited() {
        return this.prefs.getBoolean("isPremiumByInvited", false);
    }

    public final String getOriginal() {
        return this.prefs.getString("original", null);
    }

    public final boolean isUnlockWidgetIfDefaultLauncherSet() {
        return this.prefs.getBoolean("unlockWidgetIfDefaultLauncherSet", false);
    }

    public final long getLastThemesCheckTime() {
        return this.prefs.getLong("lastThemesCheckTime", 0L);
    }

    public final void updateThemesCheckTime() {
        this.prefs.edit().putLong("lastThemesCheckTime", System.currentTimeMillis()).apply();
    }

    public final boolean hasShared() {
        return this.prefs.getBoolean("hasShared", false);
    }

    /**
     * Same 0/1 flip as toggleLastType, kept under the fixed "lastRewardedType" key.
     */
    public final int toggleLastRewardedType() {
        SharedPreferences sharedPreferences = this.prefs;
        int type = sharedPreferences.getInt("lastRewardedType", 0);
        this.prefs.edit().putInt("lastRewardedType", (type+1)% 2).apply();
        return type;
    }

    public final void markFirstInstalled() {
        // "firstInstalled" defaults to true, so only the first call stores the install time; later
        // calls leave it unchanged.
        if (this.prefs.getBoolean("firstInstalled", true)) {
            this.prefs.edit()
                    .putBoolean("firstInstalled", false)
                    .putLong("installedTime", System.currentTimeMillis())
                    .apply();
        }
    }

    public final long getInstalledTime() {
        return this.prefs.getLong("installedTime", 0L);
    }

    /**
     * The first call sets the end to now plus 4 h 12 min 30 s (14,400,000 + 720,000 + 30,000 =
     * 15,150,000 ms) and saves it. Later calls return that same stored time, even after it has
     * passed.
     */
    public final long getPromotionEndTime() {
        long endTime = this.prefs.getLong("promotion_end_time", 0L);
        if (endTime == 0L) {
            endTime = System.currentTimeMillis() + 14400000L + 720000L + 30000L;
            this.prefs.edit().putLong("promotion_end_time", endTime).apply();
        }
        return endTime;
    }


    public BerrisPreferences(Context context) {
        super();
        this.context = context;
        this.prefs = this.context.getSharedPreferences("berris_pref", 0);
    }
}
