/*
 * Static entry points over AppUtils and the application context, so callers need no context of
 * their own. Every call reads the values again, and nothing is stored.
 */
package com.ss.berris.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ss.common.AppContext;

/**
 * Build facts shared by widgets, dialogs and ad launchers: version name, branch and whether ads
 * run in this build.
 */
public class Methods {

    public static String getVersionName() {
        return AppUtils.getVersionName();
    }

    /**
     * The branch of this build, the "version" meta-data of the manifest (e.g. "a2is", "a3is",
     * "fut").
     */
    public static String getBranch() {
        return AppUtils.getVersionMeta();
    }

    /**
     * Ads are off in the pro production and for users who have premium (bought or on trial).
     */
    public static boolean isAdsDisabled() {
        return AppUtils.isProProduction() || AppUtils.isPremium();
    }

    /**
     * A debuggable build counts as a test version.
     */
    public static boolean isTestVersion() {
        // Before the app context exists this returns false instead of throwing.
        Context context = AppContext.getInstance();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
