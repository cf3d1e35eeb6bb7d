/*
 * Maps placements to R.string ids under fixed names. The constants are resource ids, not the ad
 * unit ids themselves, so callers resolve them with Context.getString. A placement can have a
 * plain entry plus _cn and _pro variants, and choosing among them is left to the caller.
 */
package com.ss.common;

/**
 * Configuration of the common module kept as resources: the ad unit ids of each placement, per
 * flavour (plain, "_cn" for China builds, "_pro" for the pro production).
 */
public final class CommonConfig {

    private CommonConfig() {
    }

    /** String resource ids of the ad unit ids. */
    public static final class Strings {

        private Strings() {
        }

        /**
         * Each value is copied from R.string when the class loads.
         */
        public static final int ad_id_app_drawer = R.string.ad_id_app_drawer;
        public static final int ad_id_exit_banner = R.string.ad_id_exit_banner;
        /**
         * Placements with a _pro variant: exit banner, go premium and reward video.
         */
        public static final int ad_id_exit_banner_pro = R.string.ad_id_exit_banner_pro;
        public static final int ad_id_feed_notification = R.string.ad_id_feed_notification;
        /**
         * Placements with a _cn variant: feed notification, feed on enter, feed wallpaper, go
         * premium, home banner and reward video.
         */
        public static final int ad_id_feed_notification_cn = R.string.ad_id_feed_notification_cn;
        public static final int ad_id_feed_on_enter = R.string.ad_id_feed_on_enter;
        public static final int ad_id_feed_on_enter_cn = R.string.ad_id_feed_on_enter_cn;
        public static final int ad_id_feed_wallpaper = R.string.ad_id_feed_wallpaper;
        public static final int ad_id_feed_wallpaper_cn = R.string.ad_id_feed_wallpaper_cn;
        public static final int ad_id_go_premium = R.string.ad_id_go_premium;
        public static final int ad_id_go_premium_cn = R.string.ad_id_go_premium_cn;
        public static final int ad_id_go_premium_pro = R.string.ad_id_go_premium_pro;
        public static final int ad_id_home_banner = R.string.ad_id_home_banner;
        public static final int ad_id_home_banner_cn = R.string.ad_id_home_banner_cn;
        /**
         * ad_id_reward_interstitial, ad_id_app_drawer and ad_id_x have no variants.
         */
        public static final int ad_id_reward_interstitial = R.string.ad_id_reward_interstitial;
        public static final int ad_id_reward_video = R.string.ad_id_reward_video;
        public static final int ad_id_reward_video_cn = R.string.ad_id_reward_video_cn;
        public static final int ad_id_reward_video_pro = R.string.ad_id_reward_video_pro;
        public static final int ad_id_x = R.string.ad_id_x;
    }
}
