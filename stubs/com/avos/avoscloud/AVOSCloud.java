/* Stand-in for LeanCloud's AVOSCloud: the app only initialises the SDK and turns on its debug log.
 * No LeanCloud server is reachable here; this keeps the application context, the app id and key
 * and the debug flag for the process. */
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    private static Context applicationContext;
    private static String applicationId;
    private static String clientKey;
    private static boolean debugLogEnabled;

    private AVOSCloud() {
    }

    public static void initialize(Context context, String appId, String appKey) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        applicationId = appId;
        clientKey = appKey;
    }

    /**
     * Only the flag is stored and nothing here reads it, where the real SDK starts writing its
     * debug log.
     */
    public static void setDebugLogEnabled(boolean enabled) {
        debugLogEnabled = enabled;
    }
}
