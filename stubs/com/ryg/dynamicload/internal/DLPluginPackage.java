/*
 * Stand-in for dynamic-load-apk's DLPluginPackage: what is known about one plugin package, its
 * name, the apk path it was given, and the class loader / resources its classes run with. Nothing
 * is loaded from foreign apks here, so these are the app's own.
 */
package com.ryg.dynamicload.internal;

import android.content.res.AssetManager;
import android.content.res.Resources;

public class DLPluginPackage {

    /** Package name, or null when it could not be told from the apk path. */
    public final String packageName;
    /** The apk path handed to loadApk, or null when the package was only named. */
    public final String path;
    public final ClassLoader classLoader;
    public final Resources resources;
    public final AssetManager assetManager;

    public DLPluginPackage(String packageName, String path, ClassLoader classLoader, Resources resources) {
        this.packageName = packageName;
        this.path = path;
        this.classLoader = classLoader;
        this.resources = resources;
        this.assetManager = resources == null ? null : resources.getAssets();
    }

    @Override
    public String toString() {
        return "DLPluginPackage{" + packageName + ", " + path + "}";
    }
}
