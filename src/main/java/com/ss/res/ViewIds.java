/*
 * Re-exports five view ids from com.ss.a2is.aron.R under a com.ss.res name; both classes have
 * private constructors, so they only hold constants.
 */
package com.ss.res;

/**
 * View ids looked up by the earn-points dialog.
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
         * Reads the same R field as btn_earn_points in com.ss.resources.ViewIds, so the two always
         * agree.
         */
        public static final int btn_earn_points = com.ss.a2is.aron.R.id.btn_earn_points;
        public static final int btn_go_premium = com.ss.a2is.aron.R.id.btn_go_premium;
        public static final int button_ctv = com.ss.a2is.aron.R.id.button_ctv;
        public static final int hint_ctv = com.ss.a2is.aron.R.id.hint_ctv;
        public static final int theme_screenshot = com.ss.a2is.aron.R.id.theme_screenshot;
    }
}
