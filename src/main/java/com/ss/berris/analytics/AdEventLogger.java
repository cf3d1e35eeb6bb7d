/*
 * Reports ad lifecycle steps to analytics under the single event name AllAdPass, passing a
 * placement name and a step value. The int overloads turn an ad type number into a placement name
 * through getPlacementName and then call the String overloads. Each String overload passes a fixed
 * step word to logEvent; triggerWithError passes the caller's error text instead. logEvent writes
 * a debug line, then sends the analytics event only when the context is non-null.
 */
package com.ss.berris.analytics;

import android.content.Context;

import com.ss.berris.ads.AdSettings;
import com.ss.common.Logger;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AdEventLogger {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Placement names for the types that getPlacementName maps; they are private and read only
     * through the Companion getters.
     */
    private static String premiumPlacement = "GoPremiumDialog";
    private static String homeBannerPlacement = "HomeBanner";
    private static String rewardPlacement = "RewardInterstitial";
    private static final String vpnHomeBannerPlacement = "VPN_HomePageBanner";
    private static final String pollResultPlacement = "PollResultInterstitial";
    private static final String homepageInterstitialPreloadPlacement = "HomepageInterstitialPreload";
    private static final String prayTimeSiteInterstitialPlacement = "PrayTimeViewInterstitialOnSite";
    private static final String prayTimeHomeInterstitialPlacement = "PrayTimeViewInterstitialAtHome";
    private static final String activityPlacement = "XActivity";
    /**
     * Used only by logEvent; when it is null, events are not sent.
     */
    private final Context context;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getPremiumPlacement() {
            return AdEventLogger.premiumPlacement;
        }

        public final String getHomeBannerPlacement() {
            return AdEventLogger.homeBannerPlacement;
        }

        public final String getRewardPlacement() {
            return AdEventLogger.rewardPlacement;
        }

        /**
         * For example, exitInterstitialType (11) gives "ExitInt", and both go-premium types give
         * "GoPremiumDialog". Types without an entry, such as the feed types or rewardVideoType,
         * get the literal "unknow", so their events merge under that one name.
         */
        public final String getPlacementName(int i) {
            String name = (String) MapsKt.mapOf(TuplesKt.to(Integer.valueOf(AdSettings.Companion.getGoPremiumType()), getPremiumPlacement()), TuplesKt.to(Integer.valueOf(AdSettings.Companion.getGoPremiumCnType()), getPremiumPlacement()), TuplesKt.to(Integer.valueOf(AdSettings.Companion.getHomeBannerType()), getHomeBannerPlacement()), TuplesKt.to(Integer.valueOf(AdSettings.Companion.getRewardInterstitialType()), getRewardPlacement()), TuplesKt.to(Integer.valueOf(AdSettings.Companion.getExitInterstitialType()), "ExitInt"), TuplesKt.to(Integer.valueOf(AdSettings.Companion.getApplyThemeType()), "ApplyTheme"), TuplesKt.to(Integer.valueOf(AdSettings.Companion.getArisPageType()), "ArisPage")).get(Integer.valueOf(i));
            return name != null ? name : "unknow";
        }
    }

    public AdEventLogger(Context context) {
        this.context = context;
    }

    /**
     * The int overloads differ only in which String overload they reach; the placement is looked
     * up again on every call.
     */
    public final void trigger(int i) {
        trigger(Companion.getPlacementName(i));
    }

    public final void triggerWithError(int i, String error) {
        triggerWithError(Companion.getPlacementName(i), error);
    }

    public final void load(int i) {
        load(Companion.getPlacementName(i));
    }

    public final void succeed(int i) {
        succeed(Companion.getPlacementName(i));
    }

    public final void display(int i) {
        display(Companion.getPlacementName(i));
    }

    public final void displayOnResume(int i) {
        displayOnResume(Companion.getPlacementName(i));
    }

    public final void paused(int i) {
        paused(Companion.getPlacementName(i));
    }

    public final void forceShow(int i) {
        forceShow(Companion.getPlacementName(i));
    }

    public final void restoreForceShow(int i) {
        restoreForceShow(Companion.getPlacementName(i));
    }

    public final void notReady(int i) {
        notReady(Companion.getPlacementName(i));
    }

    public final void instanceNull(int i) {
        instanceNull(Companion.getPlacementName(i));
    }

    public final void notAvailable(int i) {
        notAvailable(Companion.getPlacementName(i));
    }

    public final void callShowMethod(int i) {
        callShowMethod(Companion.getPlacementName(i));
    }

    public final void click(int i) {
        click(Companion.getPlacementName(i));
    }

    /**
     * The step words below are the values sent to analytics, so changing one changes what the
     * event records.
     */
    public final void trigger(String id) {
        logEvent(id, "trigger");
    }

    /**
     * The error text is sent in place of a step word.
     */
    public final void triggerWithError(String id, String error) {
        logEvent(id, error);
    }

    public final void load(String id) {
        logEvent(id, "load");
    }

    public final void succeed(String id) {
        logEvent(id, "succeed");
    }

    public final void display(String id) {
        logEvent(id, "display");
    }

    public final void displayOnResume(String id) {
        logEvent(id, "displayOnResume");
    }

    public final void paused(String id) {
        logEvent(id, "paused");
    }

    public final void forceShow(String id) {
        logEvent(id, "forceShow");
    }

    public final void restoreForceShow(String id) {
        logEvent(id, "restoreForceShow");
    }

    public final void notReady(String id) {
        logEvent(id, "notReady");
    }

    public final void instanceNull(String id) {
        logEvent(id, "instanceNull");
    }

    public final void notAvailable(String id) {
        logEvent(id, "notAvailable");
    }

    public final void callShowMethod(String id) {
        logEvent(id, "callShowMethod");
    }

    public final void click(String id) {
        logEvent(id, "click");
    }

    /**
     * Forwards the placement id and the value to Analytics.logEvent together with the fixed event
     * name.
     */
    public final void logEvent(String id, String value) {
        Logger.d("AdLogs", id + "_value");
        Context context = this.context;
        // A null context skips only the analytics call; the debug line above has already been
        // written.
        if (context != null) {
            Analytics.logEvent(context, "AllAdPass", id, value);
        }
    }
}
