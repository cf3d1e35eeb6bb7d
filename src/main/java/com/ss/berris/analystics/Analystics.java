/*
 * Passes an event and its value unchanged to Analytics.logEvent, so calls made through this class
 * reach the same tracker.
 */
package com.ss.berris.analystics;

import android.content.Context;

import com.ss.berris.analytics.Analytics;

/**
 * Reports an event with a value to the app's analytics.
 */
public final class Analystics {

    private Analystics() {
    }

    public static void report(Context context, String event, String value) {
        Analytics.logEvent(context, event, value);
    }
}
