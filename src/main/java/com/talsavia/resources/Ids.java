/*
 * Exposes resource ids as static constants in nested holder classes. Each id is read from the R
 * class of the com.ss.a2is.aron package. Private constructors keep the outer class and the holders
 * from being instantiated, so they only group the ids.
 */
package com.talsavia.resources;

/**
 * Resource ids used by the terminal keyboard view.
 * Each field takes its value from the app's generated R, so the ids are those aapt assigned.
 */
public final class Ids {
    /**
     * Never instantiated; the class only groups the nested holders.
     */
    private Ids() {
    }

    /** Booleans. */
    public static final class BoolIds {
        private BoolIds() {
        }

        public static final int landscape = com.ss.a2is.aron.R.bool.landscape;
    }

    /** Drawables. */
    public static final class DrawableIds {
        private DrawableIds() {
        }

        public static final int ic_backspace = com.ss.a2is.aron.R.drawable.ic_backspace;
        public static final int ic_connect = com.ss.a2is.aron.R.drawable.ic_connect;
        public static final int ic_down = com.ss.a2is.aron.R.drawable.ic_down;
        public static final int ic_p_theme_wtf = com.ss.a2is.aron.R.drawable.ic_p_theme_wtf;
        public static final int ic_theme_white = com.ss.a2is.aron.R.drawable.ic_theme_white;
        public static final int ic_up = com.ss.a2is.aron.R.drawable.ic_up;
    }
}
