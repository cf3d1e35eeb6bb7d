/*
 * Builds the store link for the host app from a theme, and reads the version code of the running
 * app.
 */
package indi.shinado.piping.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The host app (the launcher that runs themes) as seen from a theme.
 */
public class HostUtils {

    /**
     * Where to get the host app: its store page, with the theme as install referrer
     * ("original=&lt;theme package&gt;") so the host can apply it after installing.
     */
    public static String getHostBaseUrl(Context context, String hostPackage, String themePackage) {
        String url = "https://play.google.com/store/apps/details?id=" + hostPackage;
        if (themePackage != null && !themePackage.isEmpty()) {
            try {
                // Encoded so the inner '=' survives as one referrer value: com.x gives
                // &referrer=original%3Dcom.x. A null or empty theme leaves the bare link.
                url += "&referrer=" + URLEncoder.encode("original=" + themePackage, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * The version code of the app the context belongs to (the host when a theme runs in it);
     * -1 when it cannot be read.
     */
    public static int getHostVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API 28 the long version code is read instead of the deprecated field. The cast
            // to int keeps its low 32 bits.
            if (Build.VERSION.SDK_INT >= 28) {
                return (int) info.getLongVersionCode();
            }
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }
}
