/*
 * Stand-in for dynamic-load-apk's DLPluginManager: the process-wide registry of plugin packages.
 * There is no dex/apk loading here: loadApk records the path it is given and, when the path can be
 * told apart (this app's own apk, or an archive the package manager can read), the package name it
 * belongs to. Every package runs with the app's own class loader and resources, so a plugin class
 * can be started only when it is part of this app.
 */
package com.ryg.dynamicload.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ryg.utils.DLConfigs;

import java.util.HashMap;
import java.util.Map;

public class DLPluginManager {

    private static final String TAG = "DLPluginManager";

    private static DLPluginManager sInstance;

    private final Context mContext;
    private final Map<String, DLPluginPackage> mPackagesByName = new HashMap<>();
    private final Map<String, DLPluginPackage> mPackagesByPath = new HashMap<>();

    private DLPluginManager(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    public static synchronized DLPluginManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DLPluginManager(context);
        }
        return sInstance;
    }

    /**
     * Records the apk at dexPath and returns its package holder. The package name is filled in when
     * it can be worked out from the path; otherwise it is null and the package is found later by the
     * name the host asks for (see {@link #getPackage}).
     */
    public synchronized DLPluginPackage loadApk(String dexPath) {
        if (dexPath != null) {
            DLPluginPackage known = mPackagesByPath.get(dexPath);
            if (known != null) {
                return known;
            }
        }
        // The library's loadApk returns null when the archive cannot be read; this stub still
        // records and returns a holder whose packageName is null.
        String packageName = packageNameOf(dexPath);
        DLPluginPackage pkg = new DLPluginPackage(packageName, dexPath, appClassLoader(), mContext.getResources());
        if (dexPath != null) {
            mPackagesByPath.put(dexPath, pkg);
        }
        if (packageName != null) {
            mPackagesByName.put(packageName, pkg);
        }
        if (DLConfigs.LOG) {
            Log.d(TAG, "loadApk " + dexPath + " -> " + pkg);
        }
        return pkg;
    }

    /**
     * Returns the holder for the package; a package that was not loaded by path gets a holder with
     * the app's own class loader, since its classes can only come from this app.
     */
    public synchronized DLPluginPackage getPackage(String packageName) {
        if (packageName == null) {
            return null;
        }
        DLPluginPackage pkg = mPackagesByName.get(packageName);
        // The library's getPackage returns null for a package that was never loaded; this stub
        // makes and stores a holder for any name.
        if (pkg == null) {
            pkg = new DLPluginPackage(packageName, null, appClassLoader(), mContext.getResources());
            mPackagesByName.put(packageName, pkg);
        }
        return pkg;
    }

    private ClassLoader appClassLoader() {
        ClassLoader loader = mContext.getClassLoader();
        return loader != null ? loader : DLPluginManager.class.getClassLoader();
    }

    private String packageNameOf(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        ApplicationInfo own = mContext.getApplicationInfo();
        if (own != null && (path.equals(own.sourceDir) || path.equals(own.publicSourceDir))) {
            return mContext.getPackageName();
        }
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo info = pm == null ? null : pm.getPackageArchiveInfo(path, 0);
            return info == null ? null : info.packageName;
        } catch (RuntimeException e) {
            if (DLConfigs.LOG) {
                Log.d(TAG, "cannot read archive " + path, e);
            }
            return null;
        }
    }
}
