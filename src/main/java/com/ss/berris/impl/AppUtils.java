/*
 * Static helpers that read app facts (version code and name, distribution channel, manifest
 * meta-data tags, install history) and choose writable storage folders. Several lookups cache
 * their first result in static fields, so later calls skip the package manager. getMetaData and
 * the ad-agent getters query it on every call. Feature checks such as isProProduction,
 * isChinaVersion and isDogerVersion compare the cached meta-data strings.
 */
package com.ss.berris.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ss.common.AppContext;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
    /**
     * -1 means not yet read; a failed lookup stores 0, so it is not retried.
     */
    private static int cachedVersionCode = -1;
    private static String cachedVersionName;
    private static String cachedProduction;
    /**
     * Public, and checked first by getChannel, so any non-null value assigned here takes the place
     * of the package-name rule.
     */
    public static String cachedChannel;
    private static String cachedVersionTag;

    public static int getVersionCode() {
        if (cachedVersionCode == -1) {
            Context context = AppContext.getInstance();
            try {
                cachedVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                cachedVersionCode = 0;
            }
        }

        return cachedVersionCode;
    }

    /**
     * Derives the channel from the package name's dot-separated segments: "x.y.pro.hud" gives
     * "pro_hud", "x.y.lite.pro" gives "lite_pro", and "x.y.app" gives "app". A single-segment name
     * "hud" or "pro" indexes before the array start, and the catch then uses the whole package
     * name.
     */
    public static String getChannel(Context context) {
        if (cachedChannel != null) {
            return cachedChannel;
        }
        String packageName = context.getPackageName();
        try {
            String[] segs = packageName.split("\\.");
            String  lastSegments = segs[segs.length - 1];
            if ("hud".equals(lastSegments) && "pro".equals(segs[segs.length - 2])) {
                cachedChannel = "pro_hud";
            }else if ("pro".equals(lastSegments)) {
                cachedChannel = segs[segs.length-2] + "_pro";
            } else {
                cachedChannel = lastSegments;
            }
        }catch (Exception e){
            e.printStackTrace();
            cachedChannel = packageName;
        }
        return cachedChannel;
    }

    public static String getVersionName() {
        // Cached after the first call; an empty string is stored when the package lookup fails.
        if (cachedVersionName == null) {
            try {
                Context context = AppContext.getInstance();
                cachedVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                cachedVersionName = "";
            }
        }

        return cachedVersionName;
    }

    /**
     * When set, isBuildEnabled returns true whatever the version.
     */
    public static boolean overrideFlag;

    /**
     * Uses the parity of the version name's last character: "2.1.7" gives 7, which is odd, so
     * true, while "2.1.8" gives false. If that character is not a digit, the version code's parity
     * decides instead; for example, code 41 gives true.
     */
    public static boolean isBuildEnabled() {
        String versionName = getVersionName();
        int ver_code;
        try {
            ver_code = Integer.parseInt(versionName.charAt(versionName.length() - 1) + "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            ver_code = getVersionCode();
        }
        return ver_code % 2 == 1 || overrideFlag;
    }


    /**
     * True once the app has been updated after its first install, since the two package timestamps
     * then differ; a fresh install has equal times.
     */
    public static boolean isInstalledFromUpdate(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-mm-dd hh:MM:ss", Locale.CANADA);
            Log.d("installFromUpdate", format.format(new Date(packageInfo.firstInstallTime)) + "," + format.format(new Date(packageInfo.lastUpdateTime)));
            return packageInfo.firstInstallTime != packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null when the package cannot be found; callers then fall back to an empty or null
     * result.
     */
    private static ApplicationInfo getAppInfo(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMetaData(String key) {
        ApplicationInfo appInfo = getCurrentAppInfo();
        if (appInfo != null) {
            return appInfo.metaData.getString(key);
        }
        return "";
    }

    private static ApplicationInfo getCurrentAppInfo() {
        return getAppInfo(AppContext.getInstance());
    }

    public static String getCountry2() {
        return Locale.getDefault().getCountry();
    }

    public static String getVersionMeta() {
        // A value is cached only once it is non-null, so a missing "version" tag is looked up
        // again on each call.
        if (cachedVersionTag == null) {
            ApplicationInfo info = getCurrentAppInfo();
            if (info != null) {
                cachedVersionTag = info.metaData.getString("version");
            }
        }
        return cachedVersionTag;
    }

    public static String getProduction() {
        // Same caching as getVersionMeta, using the "production" meta-data key.
        if (cachedProduction == null) {
            ApplicationInfo info = getCurrentAppInfo();
            if (info != null) {
                cachedProduction = info.metaData.getString("production");
            }
        }
        return cachedProduction;
    }

    public static boolean isProProduction() {
        return "pro".equals(getProduction()) ;
    }

    public static boolean isDogerVersion() {
        return "doger".equals(getVersionMeta());
    }

    public static boolean isChinaVersion() {
        return "china".equals(getVersionMeta());
    }

    /**
     * Whether the user has premium (bought or on trial).
     */
    public static boolean isPremium() {
        return new BerrisPreferences(AppContext.getInstance()).isPremiumOrTrial();
    }

    /**
     * The rate-us prompts are hidden where the app is not from the Play store.
     */
    public static boolean isRateUsHidden() {
        return isChinaVersion();
    }

    /**
     * Each ad-agent getter reads its own manifest meta-data key and returns an empty string when
     * no ApplicationInfo is available.
     */
    public static String getRewardAdAgent() {
        ApplicationInfo info = getCurrentAppInfo();
        if (info != null) {
            return info.metaData.getString("AD_AGENT_REWARD");
        }
        return "";
    }

    public static String getNativeAdAgent() {
        ApplicationInfo info = getCurrentAppInfo();
        if (info != null) {
            return info.metaData.getString("AD_AGENT_NATIVE");
        }
        return "";
    }

    public static String getInterstitialAdAgent() {
        ApplicationInfo info = getCurrentAppInfo();
        if (info != null) {
            return info.metaData.getString("AD_AGENT_INTERSTITIAL");
        }
        return "";
    }

    /**
     * Returns a store link prefix that ends where a package id is to be appended; china builds get
     * the other store's prefix.
     */
    public static String getStoreUrl() {
        if (isChinaVersion())
            return "https://www.coolapk.com/apk/";
        else
            return "https://play.google.com/store/apps/details?id=";
    }


    /**
     * Tries the external cache folder first, then the internal one. It creates the named subfolder
     * if needed and accepts it only when it is readable and writable. Returns null if neither
     * qualifies.
     */
    public static String getCacheStorageDir(String dirName) {
        Context context = AppContext.getInstance();
        File dir = context.getExternalCacheDir();
        if (dir != null) {
            File storage = new File(dir, dirName);
            if (!storage.exists()) {
                storage.mkdirs();
            }
            if (storage.canRead() && storage.canWrite()) {
                return storage.getAbsolutePath();
            }
        }

        dir = context.getCacheDir();
        if (dir != null) {
            File storage = new File(dir, dirName);
            if (!storage.exists()) {
                storage.mkdirs();
            }
            if (storage.canRead() && storage.canWrite()) {
                return storage.getAbsolutePath();
            }
        }
        return null;
    }


    /**
     * Same search over the external and then the internal files folder. If both fail, it falls
     * through to getCacheStorageDir, so it can still return null.
     */
    public static String getStorageDir(String dirName) {
        Context context = AppContext.getInstance();
        File dir = context.getExternalFilesDir(null);
        if (dir != null) {
            File storage = new File(dir, dirName);
            if (!storage.exists()) {
                storage.mkdirs();
            }
            if (storage.canRead() && storage.canWrite()) {
                return storage.getAbsolutePath();
            }
        }

        dir = context.getFilesDir();
        if (dir != null) {
            File storage = new File(dir, dirName);
            if (!storage.exists()) {
                storage.mkdirs();
            }
            if (storage.canRead() && storage.canWrite()) {
                return storage.getAbsolutePath();
            }
        }

        return getCacheStorageDir(dirName);
    }

    public static String getApkDir() {
        return AppUtils.getStorageDir("APK");
    }
}
