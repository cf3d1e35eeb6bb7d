/*
 * Groups integer Android resource ids for boolean and dimension resources into two nested classes,
 * Bools and Dimens, as static constants.
 */
package com.ss.berris.configs;

public final class ResourceIds {

    public static final class Bools {
        public static final int abc_action_bar_embed_tabs = 2131034112;
        public static final int abc_allow_stacked_button_bar = 2131034113;
        public static final int abc_config_actionMenuItemAllCaps = 2131034114;
        /**
         * The three df_ fields get their values in the static block below, so unlike the others
         * they are not compile-time constants. Callers read them at run time instead of inlining
         * the number, and they cannot serve as switch case labels.
         */
        public static final int df_isDockEnabled;
        public static final int df_isSideFolderEnabled;
        public static final int df_showPlugins;
        public static final int isEarnPointsFragmentReady = 2131034118;
        public static final int isTutorialCardReady = 2131034119;
        public static final int isWidgetLocked = 2131034120;
        public static final int useTheme2 = 2131034124;

        static {
            df_isDockEnabled = 2131034115;
            df_isSideFolderEnabled = 2131034116;
            df_showPlugins = 2131034117;
        }
    }

    public static final class Dimens {
        public static final int abc_config_activityDefaultDur = 2131427328;
        public static final int abc_config_activityShortDur = 2131427329;
        public static final int cancel_button_image_alpha = 2131427332;
        public static final int config_tooltipAnimTime = 2131427333;
        /**
         * Assigned in the static block, like the df_ booleans, so it is read at run time rather
         * than inlined.
         */
        public static final int df_consoleStyle;
        public static final int status_bar_notification_info_maxnum = 2131427352;

        static {
            df_consoleStyle = 2131427336;
        }
    }
}
