/*
 * Sends events directly to FirebaseAnalytics without going through Analytics. Both public
 * overloads build a Bundle, either empty or holding one string parameter, and pass it to log. log
 * writes the event to the debug log, drops it when the context is null, and otherwise hands it to
 * the context's FirebaseAnalytics instance.
 */
package com.ss.berris.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ss.common.Logger;

/**
 * Logs an event straight to Firebase Analytics, its parameter kept as a named event parameter
 * rather than folded into the event name the way the tracker of {@link Analytics} does.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static void logEvent(Context context, String event) {
        log(context, event, new Bundle());
    }

    public static void logEvent(Context context, String event, String key, String value) {
        Bundle params = new Bundle();
        params.putString(key, value);
        log(context, event, params);
    }

    private static void log(Context context, String event, Bundle params) {
        Logger.d("EventLogger", event + " " + params);
        if (context == null) {
            return;
        }
        // Any exception from Firebase is printed and swallowed, so logging never breaks the
        // caller.
        try {
            FirebaseAnalytics.getInstance(context).logEvent(event, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
