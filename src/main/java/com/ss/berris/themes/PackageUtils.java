package com.ss.berris.themes;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import app.links.AppLinkHelper;

/**
 * Where the launcher themes live: the APK a theme package is installed from, and the package the
 * theme server files this app's themes under.
 */
public final class PackageUtils {

    private PackageUtils() {
    }

    /**
     * The path of the installed APK of the package (this app's own for its own package), or null
     * when the package is not installed.
     */
    public static String getApkPath(String packageName, Context context) {
        if (packageName == null || packageName.isEmpty()) {
            return null;
        }
        if (packageName.equals(context.getPackageName())) {
            return context.getApplicationInfo().sourceDir;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Every build of the launcher, whatever its own package, shows the themes the server files
     * under the launcher family's package.
     */
    public static String getTargetPackage(String packageName) {
        return AppLinkHelper.LinkUtils.getAppPackage();
    }
}
