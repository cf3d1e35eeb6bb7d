/*
 * Central table of ad type numbers and the lookups keyed by them: whether a type is enabled, which
 * ad unit id it uses, and its minimum display gap. These values come from AppConfig or from
 * bundled string resources. Each lookup builds a fresh map from the current static type values on
 * every call and resolves the given number in it, so reassigning a public type field changes
 * results on the next call. A type missing from a map falls through to an empty config key or an
 * empty id. AdAvailability combines isEnabled and getAdType to gate each display.
 */
package com.ss.berris.ads;

import android.content.Context;

import com.ss.berris.impl.AppUtils;
import com.ss.common.CommonConfig;

import app.common.AppConfig;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AdSettings {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Type numbers are public and mutable; the Companion getters and every lookup map read them at
     * call time instead of caching them.
     */
    public static int appDrawerType = 14;
    public static int applyThemeType = 13;
    public static int arisPageType = 10;
    private static final int defaultVersion = 1;
    /**
     * The value of dailyLimit (100) is also a key in both getAdId maps, where it selects the
     * ad_id_x resource or the getXadId config key, so changing it moves that entry.
     */
    public static int dailyLimit = 100;
    public static int exitBannerType = 12;
    public static int exitInterstitialType = 11;
    public static int feedNotificationType = 8;
    public static int feedOnEnterType = 9;
    public static int feedWallpaperType = 7;
    public static int goPremiumCnType = 3;
    public static int goPremiumType = 1;
    public static int homeBannerType = 2;
    public static int retryLimit = 2;
    public static int rewardInterstitialType = 4;
    public static int rewardVideoType = 6;

    /**
     * Static entry points for Java callers; each forwards its arguments unchanged to the Companion
     * method of the same name.
     */
    public static boolean isEnabled(int i) {
        return Companion.isEnabled(i);
    }

    public static String getAdId(Context context, int i) {
        return Companion.getAdId(context, i);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final int getGoPremiumType() {
            return AdSettings.goPremiumType;
        }

        public final int getHomeBannerType() {
            return AdSettings.homeBannerType;
        }

        public final int getGoPremiumCnType() {
            return AdSettings.goPremiumCnType;
        }

        public final int getRewardInterstitialType() {
            return AdSettings.rewardInterstitialType;
        }

        public final int getRewardVideoType() {
            return AdSettings.rewardVideoType;
        }

        public final int getFeedWallpaperType() {
            return AdSettings.feedWallpaperType;
        }

        public final int getFeedNotificationType() {
            return AdSettings.feedNotificationType;
        }

        public final int getFeedOnEnterType() {
            return AdSettings.feedOnEnterType;
        }

        public final int getArisPageType() {
            return AdSettings.arisPageType;
        }

        public final int getExitInterstitialType() {
            return AdSettings.exitInterstitialType;
        }

        public final int getExitBannerType() {
            return AdSettings.exitBannerType;
        }

        public final int getApplyThemeType() {
            return AdSettings.applyThemeType;
        }

        public final int getAppDrawerType() {
            return AdSettings.appDrawerType;
        }

        public final int getRetryLimit() {
            return AdSettings.retryLimit;
        }

        public final int getDailyLimit() {
            return AdSettings.dailyLimit;
        }

        /**
         * Maps the type to the name of a remote boolean flag and returns AppConfig's value for
         * that name. goPremiumCnType and arisPageType map to the same flag, so one setting
         * switches both. Types absent from the map, such as homeBannerType, the reward types and
         * the feed types, look up an empty key instead.
         */
        public final boolean isEnabled(int i) {
            AppConfig appConfig = new AppConfig();
            String key = (String) MapsKt.mapOf(TuplesKt.to(Integer.valueOf(getGoPremiumType()), AppConfig.Companion.getAdEnabledOnResume2()), TuplesKt.to(Integer.valueOf(getGoPremiumCnType()), AppConfig.Companion.getAdEnabledResumeArisPage()), TuplesKt.to(Integer.valueOf(getArisPageType()), AppConfig.Companion.getAdEnabledResumeArisPage()), TuplesKt.to(Integer.valueOf(getExitInterstitialType()), AppConfig.Companion.getAdEnabledExitInterstitial()), TuplesKt.to(Integer.valueOf(getExitBannerType()), AppConfig.Companion.getAdEnabledExitBanner2()), TuplesKt.to(Integer.valueOf(getApplyThemeType()), AppConfig.Companion.getAdEnabledApplyTheme()), TuplesKt.to(Integer.valueOf(getAppDrawerType()), AppConfig.Companion.getAdEnabledAppDrawer())).get(Integer.valueOf(i));
            return appConfig.getBoolean(key != null ? key : "");
        }

        /**
         * Returns the ad unit id for a type, or an empty string when the type has no entry. China
         * builds read ids only from bundled string resources. Other builds first try a remote id
         * whose config key carries the install channel, and use bundled resources only when that
         * id is empty.
         */
        public final String getAdId(Context context, int i) {
            if (AppUtils.isChinaVersion()) {
                // Every resource in this map is resolved on each call, even though only one is
                // returned. goPremium, goPremiumCn, arisPage, applyTheme, exitInterstitial and
                // exitBanner share the ad_id_go_premium_cn id, and appDrawerType reuses the
                // on-enter feed id.
                String cnAdId = (String) MapsKt.mapOf(TuplesKt.to(Integer.valueOf(getGoPremiumType()), context.getString(CommonConfig.Strings.ad_id_go_premium_cn)), TuplesKt.to(Integer.valueOf(getGoPremiumCnType()), context.getString(CommonConfig.Strings.ad_id_go_premium_cn)), TuplesKt.to(Integer.valueOf(getArisPageType()), context.getString(CommonConfig.Strings.ad_id_go_premium_cn)), TuplesKt.to(Integer.valueOf(getHomeBannerType()), context.getString(CommonConfig.Strings.ad_id_home_banner_cn)), TuplesKt.to(Integer.valueOf(getRewardInterstitialType()), context.getString(CommonConfig.Strings.ad_id_reward_interstitial)), TuplesKt.to(Integer.valueOf(getRewardVideoType()), context.getString(CommonConfig.Strings.ad_id_reward_video_cn)), TuplesKt.to(Integer.valueOf(getDailyLimit()), context.getString(CommonConfig.Strings.ad_id_x)), TuplesKt.to(Integer.valueOf(getFeedWallpaperType()), context.getString(CommonConfig.Strings.ad_id_feed_wallpaper_cn)), TuplesKt.to(Integer.valueOf(getFeedNotificationType()), context.getString(CommonConfig.Strings.ad_id_feed_notification_cn)), TuplesKt.to(Integer.valueOf(getApplyThemeType()), context.getString(CommonConfig.Strings.ad_id_go_premium_cn)), TuplesKt.to(Integer.valueOf(getFeedOnEnterType()), context.getString(CommonConfig.Strings.ad_id_feed_on_enter_cn)), TuplesKt.to(Integer.valueOf(getExitInterstitialType()), context.getString(CommonConfig.Strings.ad_id_go_premium_cn)), TuplesKt.to(Integer.valueOf(getApplyThemeType()), context.getString(CommonConfig.Strings.ad_id_go_premium_cn)), TuplesKt.to(Integer.valueOf(getExitBannerType()), context.getString(CommonConfig.Strings.ad_id_go_premium_cn)), TuplesKt.to(Integer.valueOf(getAppDrawerType()), context.getString(CommonConfig.Strings.ad_id_feed_on_enter_cn))).get(Integer.valueOf(i));
                return cnAdId != null ? cnAdId : "";
            }
            // The channel is appended to each config key so each channel can have its own remote
            // ids.
            String channel = AppUtils.getChannel(context);
            AppConfig appConfig = new AppConfig();
            // Each key is the base name, an underscore and the channel: for channel c and
            // homeBannerType, the key is getAdIdHomeBanner() followed by "_c". goPremium,
            // goPremiumCn, arisPage, exitInterstitial and applyTheme all use the go-premium base
            // name.
            String key = (String) MapsKt.mapOf(TuplesKt.to(Integer.valueOf(getGoPremiumType()), AppConfig.Companion.getAdIdGoPremium() + "_" + channel), TuplesKt.to(Integer.valueOf(getGoPremiumCnType()), AppConfig.Companion.getAdIdGoPremium() + "_" + channel), TuplesKt.to(Integer.valueOf(getArisPageType()), AppConfig.Companion.getAdIdGoPremium() + "_" + channel), TuplesKt.to(Integer.valueOf(getHomeBannerType()), AppConfig.Companion.getAdIdHomeBanner() + "_" + channel), TuplesKt.to(Integer.valueOf(getRewardInterstitialType()), AppConfig.Companion.getAdIdRewardInterstitial() + "_" + channel), TuplesKt.to(Integer.valueOf(getRewardVideoType()), AppConfig.Companion.getAdIdRewardVideo2() + "_" + channel), TuplesKt.to(Integer.valueOf(getDailyLimit()), AppConfig.Companion.getXadId() + "_" + channel), TuplesKt.to(Integer.valueOf(getFeedWallpaperType()), AppConfig.Companion.getAdIdWallpaperFeed() + "_" + channel), TuplesKt.to(Integer.valueOf(getFeedNotificationType()), AppConfig.Companion.getAdIdFeedNotification() + "_" + channel), TuplesKt.to(Integer.valueOf(getFeedOnEnterType()), AppConfig.Companion.getAdIdFeedOnEnter() + "_" + channel), TuplesKt.to(Integer.valueOf(getExitInterstitialType()), AppConfig.Companion.getAdIdGoPremium() + "_" + channel), TuplesKt.to(Integer.valueOf(getApplyThemeType()), AppConfig.Companion.getAdIdGoPremium() + "_" + channel), TuplesKt.to(Integer.valueOf(getExitBannerType()), AppConfig.Companion.getAdIdExitBanner2() + "_" + channel), TuplesKt.to(Integer.valueOf(getAppDrawerType()), AppConfig.Companion.getAdIdAppDrawer() + "_" + channel)).get(Integer.valueOf(i));
            String remoteAdId = appConfig.getString2(key != null ? key : "");
            // Resolved before the emptiness check so the fallback map can reuse it for the six
            // types that share it: the go-premium trio, rewardInterstitial, exitInterstitial and
            // applyTheme.
            String goPremiumAdId = getGoPremiumAdId(context);
            boolean z;
            // A non-empty remote id always wins; only an empty one selects the bundled fallback.
            if (remoteAdId.length() == 0) {
                z = true;
            } else {
                z = false;
            }
            String adId;
            if (!z) {
                adId = remoteAdId;
            } else {
                // No id in the remote config: fall back to the bundled ids.
                adId = (String) MapsKt.mapOf(TuplesKt.to(Integer.valueOf(getGoPremiumType()), goPremiumAdId), TuplesKt.to(Integer.valueOf(getGoPremiumCnType()), goPremiumAdId), TuplesKt.to(Integer.valueOf(getArisPageType()), goPremiumAdId), TuplesKt.to(Integer.valueOf(getHomeBannerType()), context.getString(CommonConfig.Strings.ad_id_home_banner)), TuplesKt.to(Integer.valueOf(getRewardInterstitialType()), goPremiumAdId), TuplesKt.to(Integer.valueOf(getRewardVideoType()), getRewardVideoAdId(context)), TuplesKt.to(Integer.valueOf(getDailyLimit()), context.getString(CommonConfig.Strings.ad_id_x)), TuplesKt.to(Integer.valueOf(getFeedWallpaperType()), context.getString(CommonConfig.Strings.ad_id_feed_wallpaper)), TuplesKt.to(Integer.valueOf(getFeedNotificationType()), context.getString(CommonConfig.Strings.ad_id_feed_notification)), TuplesKt.to(Integer.valueOf(getFeedOnEnterType()), context.getString(CommonConfig.Strings.ad_id_feed_on_enter)), TuplesKt.to(Integer.valueOf(getExitInterstitialType()), goPremiumAdId), TuplesKt.to(Integer.valueOf(getApplyThemeType()), goPremiumAdId), TuplesKt.to(Integer.valueOf(getAppDrawerType()), context.getString(CommonConfig.Strings.ad_id_app_drawer)), TuplesKt.to(Integer.valueOf(getExitBannerType()), getExitBannerAdId(context))).get(Integer.valueOf(i));
                // The fallback map covers every type field, so null here means the number matches
                // no type; the result is then an empty id.
                if (adId == null) {
                    adId = "";
                }
            }
            return adId;
        }

        /**
         * This helper and the two below pick the pro variant of a bundled id when
         * AppUtils.isProProduction() is true and the standard one otherwise; they are private and
         * are used only by getAdId's non-China fallback.
         */
        private final String getGoPremiumAdId(Context context) {
            String str;
            if (AppUtils.isProProduction()) {
                str = context.getString(CommonConfig.Strings.ad_id_go_premium_pro);
            } else {
                str = context.getString(CommonConfig.Strings.ad_id_go_premium);
            }
            return str;
        }

        private final String getExitBannerAdId(Context context) {
            String str;
            if (AppUtils.isProProduction()) {
                str = context.getString(CommonConfig.Strings.ad_id_exit_banner_pro);
            } else {
                str = context.getString(CommonConfig.Strings.ad_id_exit_banner);
            }
            return str;
        }

        private final String getRewardVideoAdId(Context context) {
            String str;
            if (AppUtils.isProProduction()) {
                str = context.getString(CommonConfig.Strings.ad_id_reward_video_pro);
            } else {
                str = context.getString(CommonConfig.Strings.ad_id_reward_video);
            }
            return str;
        }

        /**
         * Returns an int read from AppConfig under the key mapped for the type; AdAvailability
         * treats it as the minimum number of whole minutes between displays. For example, if the
         * goPremiumCnType key yields 30, an ad last shown 29 minutes ago is not yet available.
         */
        public final int getAdType(int i) {
            AppConfig appConfig = new AppConfig();
            String key = (String) MapsKt.mapOf(TuplesKt.to(Integer.valueOf(getGoPremiumType()), AppConfig.Companion.getDisplayEarnPointsDialog()), TuplesKt.to(Integer.valueOf(getGoPremiumCnType()), AppConfig.Companion.getAdGapGoPremium()), TuplesKt.to(Integer.valueOf(getFeedNotificationType()), AppConfig.Companion.getNotificationToAd()), TuplesKt.to(Integer.valueOf(getFeedOnEnterType()), AppConfig.Companion.getOnEnterToAd()), TuplesKt.to(Integer.valueOf(getArisPageType()), AppConfig.Companion.getAdGapOnResume()), TuplesKt.to(Integer.valueOf(getExitInterstitialType()), AppConfig.Companion.getAdGapArisOnResume()), TuplesKt.to(Integer.valueOf(getApplyThemeType()), AppConfig.Companion.getAdGapExitInterstitial()), TuplesKt.to(Integer.valueOf(getAppDrawerType()), AppConfig.Companion.getWidgetFreeMethodMax())).get(Integer.valueOf(i));
            // Unmapped types, such as homeBannerType or rewardVideoType, look up an empty key.
            if (key == null) {
                key = "";
            }
            return appConfig.getInt(key);
        }
    }
}
