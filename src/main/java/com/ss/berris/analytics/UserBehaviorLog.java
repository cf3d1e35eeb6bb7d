/*
 * Sends free-text behaviour messages to analytics and numbers them with a counter kept in the
 * user_behavior preferences, so the cap persists across restarts.
 */
package com.ss.berris.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public final class UserBehaviorLog {
    private final Context context;
    private final String logName;
    private final SharedPreferences prefs;

    public UserBehaviorLog(Context context) {
        this.context = context;
        SharedPreferences sharedPreferences = this.context.getSharedPreferences("user_behavior", 0);
        this.prefs = sharedPreferences;
        this.logName = "UserBehaviors";
    }

    // Only the first ten messages are reported.
    public final void log(String msg) {
        // The counter is also sent with each message: the fourth message logged goes under "3",
        // and from the eleventh on, messages are dropped.
        int i = this.prefs.getInt("index", 0);
        if (i < 10) {
            Analytics.logEvent(this.context, this.logName, String.valueOf(i), msg);
            this.prefs.edit().putInt("index", i + 1).apply();
        }
    }
}
