/*
 * Sends earn-point messages to Analytics.logEvent under the single event name EP3, through one
 * shared tracker that both INSTANCE and the static logEvent reach.
 */
package billing;

import android.content.Context;

import com.ss.berris.analytics.Analytics;

public final class EarnPointAnalytics {
    public static final EarnPointTracker tracker = new EarnPointTracker();
    public static final EarnPointTracker INSTANCE = tracker;

    public static void logEvent(Context context, String msg) {
        tracker.logEvent(context, msg);
    }

    public static final class EarnPointTracker {
        public final void logEvent(Context context, String msg) {
            Analytics.logEvent(context, "EP3", msg);
        }

        /**
         * Private, so tracker is the only instance.
         */
        private EarnPointTracker() {
        }

    }
}
