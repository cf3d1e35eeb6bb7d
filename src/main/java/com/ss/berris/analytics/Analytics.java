/*
 * Sends every app event through one static tracker. Each logEvent overload first writes the event
 * to the debug log, then passes it on. The other methods (logParameterizedEvent, logAction, log,
 * track) forward to the logEvent overload with the same arity. resume and pause map a screen
 * coming and going onto the tracker's init and release.
 */
package com.ss.berris.analytics;

import android.content.Context;

import com.ss.common.Logger;

/**
 * The app's analytics entry point: every event goes to the tracker set at start-up
 * (AppInitializer sets the Firebase one). Before a tracker is set, or without a context, events
 * are only written to the debug log.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    /**
     * Shared by all callers and null until setTracker runs; a later setTracker replaces it for
     * every event that follows.
     */
    private static EventTracker tracker;

    private Analytics() {
    }

    public static void setTracker(EventTracker eventTracker) {
        tracker = eventTracker;
    }

    public static void logEvent(Context context, String event) {
        Logger.d(TAG, String.valueOf(event));
        // Read once into a local so the null check and the call below use the same tracker even if
        // setTracker runs in between.
        EventTracker t = tracker;
        if (t != null && context != null) {
            // String.valueOf turns a null event into the text "null", so the tracker is never
            // handed a null name.
            t.trackEvent(context, String.valueOf(event));
        }
    }

    public static void logEvent(Context context, String event, String value) {
        // String concatenation prints a null event or value as "null", so building the debug line
        // cannot fail.
        Logger.d(TAG, event + ": " + value);
        EventTracker t = tracker;
        if (t != null && context != null) {
            t.trackEvent(context, String.valueOf(event), String.valueOf(value));
        }
    }

    public static void logEvent(Context context, String event, String key, String value) {
        Logger.d(TAG, event + ": " + key + " -> " + value);
        EventTracker t = tracker;
        if (t != null && context != null) {
            t.trackEvent(context, String.valueOf(event), String.valueOf(key), String.valueOf(value));
        }
    }

    /** An event with one named parameter. */
    public static void logParameterizedEvent(Context context, String event, String key, String value) {
        logEvent(context, event, key, value);
    }

    /** An action of the user on a part of the app (event) with its value. */
    public static void logAction(Context context, String event, String value) {
        logEvent(context, event, value);
    }

    public static void log(Context context, String event, String key, String value) {
        logEvent(context, event, key, value);
    }

    public static void track(Context context, String event) {
        logEvent(context, event);
    }

    public static void track(Context context, String event, String key, String value) {
        logEvent(context, event, key, value);
    }

    /** The screen of the context comes to the front. */
    public static void resume(Context context) {
        // Unlike the logEvent overloads, nothing is written to the debug log here.
        EventTracker t = tracker;
        if (t != null && context != null) {
            t.init(context);
        }
    }

    /** The screen of the context goes to the back. */
    public static void pause(Context context) {
        EventTracker t = tracker;
        if (t != null && context != null) {
            t.release(context);
        }
    }

    public static void onResume(Context context) {
        resume(context);
    }

    public static void onPause(Context context) {
        pause(context);
    }
}
