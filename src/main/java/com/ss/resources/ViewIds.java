/*
 * Re-exports view ids from com.ss.a2is.aron.R so screens can refer to them under com.ss.resources.
 * Nothing is computed here, and the private constructors keep both classes from being
 * instantiated. Every field reads an R.id entry, so renaming or deleting an id in a layout stops
 * this class from compiling until the matching line here is changed.
 */
package com.ss.resources;

/**
 * View ids looked up by the profile, earn-points and campaign screens.
 * Each field takes its value from the app's generated R, so the ids are those aapt assigned.
 */
public final class ViewIds {
    private ViewIds() {
    }

    /** View ids. */
    public static final class Id {
        private Id() {
        }

        /**
         * Ids for the points counter: a progress view and its text.
         */
        public static final int agent_points_progressView = com.ss.a2is.aron.R.id.agent_points_progressView;
        public static final int agent_points_tv = com.ss.a2is.aron.R.id.agent_points_tv;
        /**
         * Badge views, one id per badge.
         */
        public static final int badge_collector_1 = com.ss.a2is.aron.R.id.badge_collector_1;
        public static final int badge_collector_2 = com.ss.a2is.aron.R.id.badge_collector_2;
        public static final int badge_home = com.ss.a2is.aron.R.id.badge_home;
        public static final int badge_premium = com.ss.a2is.aron.R.id.badge_premium;
        public static final int badge_share = com.ss.a2is.aron.R.id.badge_share;
        public static final int badge_vip = com.ss.a2is.aron.R.id.badge_vip;
        /**
         * Shares its R field with com.ss.res.ViewIds, so both classes hand out the same value.
         */
        public static final int btn_earn_points = com.ss.a2is.aron.R.id.btn_earn_points;
        public static final int btn_more = com.ss.a2is.aron.R.id.btn_more;
        public static final int btn_more_contributions = com.ss.a2is.aron.R.id.btn_more_contributions;
        public static final int btn_more_themes = com.ss.a2is.aron.R.id.btn_more_themes;
        public static final int btn_share = com.ss.a2is.aron.R.id.btn_share;
        public static final int btn_sign_out = com.ss.a2is.aron.R.id.btn_sign_out;
        /**
         * Campaign screen ids: banner, cancel, content, call-to-action and title.
         */
        public static final int campaign_banner = com.ss.a2is.aron.R.id.campaign_banner;
        public static final int campaign_cancel = com.ss.a2is.aron.R.id.campaign_cancel;
        public static final int campaign_content = com.ss.a2is.aron.R.id.campaign_content;
        public static final int campaign_cta = com.ss.a2is.aron.R.id.campaign_cta;
        public static final int campaign_title = com.ss.a2is.aron.R.id.campaign_title;
        public static final int installed_themes_group = com.ss.a2is.aron.R.id.installed_themes_group;
        /**
         * Ids of the number animation group and the views named after it.
         */
        public static final int number_animation_background = com.ss.a2is.aron.R.id.number_animation_background;
        public static final int number_animation_group = com.ss.a2is.aron.R.id.number_animation_group;
        public static final int number_animation_tv = com.ss.a2is.aron.R.id.number_animation_tv;
        public static final int number_hint_tv = com.ss.a2is.aron.R.id.number_hint_tv;
        public static final int progress_earn_point = com.ss.a2is.aron.R.id.progress_earn_point;
        /**
         * A generic id: every layout view with the id recyclerView maps to this same value.
         */
        public static final int recyclerView = com.ss.a2is.aron.R.id.recyclerView;
        /**
         * The three value_*_tv text views.
         */
        public static final int value_customization_tv = com.ss.a2is.aron.R.id.value_customization_tv;
        public static final int value_launch_cat_tv = com.ss.a2is.aron.R.id.value_launch_cat_tv;
        public static final int value_launches_tv = com.ss.a2is.aron.R.id.value_launches_tv;
    }
}
