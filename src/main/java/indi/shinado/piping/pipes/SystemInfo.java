/*
 * Reads version and device strings from the package manager and the Build constants for the given
 * Context; nothing is cached, so each call reads them again.
 */
package indi.shinado.piping.pipes;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Facts about the app and device for console output.
 */
public class SystemInfo {

    private final Context context;

    public SystemInfo(Context context) {
        this.context = context;
    }

    /**
     * The app's version name, empty when it cannot be read.
     */
    public String getVersionName() {
        try {
            // Flags 0 asks for no extra package data; only versionName is used.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getDeviceName() {
        // Manufacturer and model, joined by one space.
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }
}
