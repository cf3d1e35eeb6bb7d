/*
 * Forwards a text message to Analytics.logEvent under one fixed event name, through a single
 * shared instance created when the class loads.
 */
package com.ss.berris.configs;

import android.content.Context;

import com.ss.berris.analytics.Analytics;

import kotlin.jvm.internal.Intrinsics;

@kotlin.Metadata
public final class AdLogger {
    public static final AdLogger instance = new AdLogger();

    private AdLogger() {
    }

    public final void log(Context context, String msg) {
        // Kotlin null checks: a null context or a null message throws before anything is logged.
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        Analytics.logEvent(context, "Ad4", msg);
    }
}
