/*
 * Builds analytics event names for the premium offer from a P3 prefix plus caller values and sends
 * them through Analytics.logEvent, all via one shared P3Tracker whose constructor is private.
 */
package billing;

import android.content.Context;

import com.ss.berris.analytics.Analytics;

public final class P3Analytics {
    public static final P3Tracker tracker = new P3Tracker();
    /**
     * Alias of tracker; both fields name one object.
     */
    public static final P3Tracker INSTANCE = tracker;

    /**
     * Delegates to P3Tracker.logEvent, so the event name becomes P3_ plus event.
     */
    public static void logEvent(Context context, String event, String msg) {
        tracker.logEvent(context, event, msg);
    }

    public static final class P3Tracker {
        public final void logMessage(Context context, String msg) {
            // Every message shares the single event name P3_, with msg as the value.
            Analytics.logEvent(context, "P3_", msg);
        }

        public final void logCancel(Context context, int percent) {
            // The percent is part of the event name, so logCancel(ctx, 50) logs P3_cancel_50 with
            // no value.
            Analytics.logEvent(context, "P3_cancel_" + percent);
        }

        public final void logFrom(Context context, String from, String msg) {
            Analytics.logEvent(context, "P3_f", from, msg);
        }

        public final void logKeyed(Context context, String from, String key, String msg) {
            // from goes into the event name, and key and msg follow as parameters, e.g.
            // P3From_themes.
            Analytics.logEvent(context, "P3From_" + from, key, msg);
        }

        public final void logFreeMethod(Context context, String from, String msg) {
            // Same as logKeyed with the fixed key freeMethod.
            logKeyed(context, from, "freeMethod", msg);
        }

        public final void logEvent(Context context, String event, String msg) {
            Analytics.logEvent(context, "P3_" + event, msg);
        }

        /** A step of the premium offer shown for trigger, e.g. ("themes", "startVIP"). */
        public final void track(Context context, String trigger, String action) {
            Analytics.logEvent(context, "P3_" + trigger, action);
        }

        /** The free way the user took instead of paying, for the trigger. */
        public final void trackBy(Context context, String trigger, String action) {
            Analytics.logEvent(context, "P3By_" + trigger, action);
        }

        /** The store's error code of a purchase that did not go through. */
        public final void track(Context context, int code) {
            // The code joins the name, so code 7 logs P3_code_7.
            Analytics.logEvent(context, "P3_code_" + code);
        }

        private P3Tracker() {
        }

    }
}
