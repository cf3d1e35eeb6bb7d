/*
 * Each analytics backend implements this: three trackEvent overloads that match the
 * Analytics.logEvent arities, plus init and release, which Analytics.resume and pause call.
 */
package com.ss.berris.analytics;

import android.content.Context;

/**
 * The analytics service events are sent to, set on {@link Analytics#setTracker}.
 */
public interface EventTracker {

    void trackEvent(Context context, String event);

    void trackEvent(Context context, String event, String value);

    void trackEvent(Context context, String event, String key, String value);

    /** The screen the context shows is left. */
    void release(Context context);

    /** The screen the context shows is entered. */
    void init(Context context);
}
