/*
 * Gathers three ids from com.ss.a2is.aron.R under com.ss.app, so the web view screen reads them
 * here rather than from that R. Neither class can be instantiated.
 */
package com.ss.app;

/**
 * View ids looked up by the web view screen.
 * Each field takes its value from the app's generated R, so the ids are those aapt assigned.
 */
public final class ViewIds {
    private ViewIds() {
    }

    /** View ids. */
    public static final class Id {
        private Id() {
        }

        public static final int fab = com.ss.a2is.aron.R.id.fab;
        public static final int progressView = com.ss.a2is.aron.R.id.progressView;
        public static final int webView = com.ss.a2is.aron.R.id.webView;
    }
}
