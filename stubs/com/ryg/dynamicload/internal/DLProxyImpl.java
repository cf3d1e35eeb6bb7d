/*
 * Stand-in for dynamic-load-apk's DLProxyImpl: the helper a host (proxy) activity uses to start a
 * plugin activity inside itself. onCreate(intent) loads the class named by the extras
 * "extra.package" / "extra.class" through that package's class loader (the app's own, nothing is
 * loaded from other apks), makes an instance with its no-arg constructor, attaches it to the host
 * (plugin.attach, then DLProxy.attach) and calls its onCreate with the intent extras. A class that
 * is missing, cannot be made, or is not a DLPlugin makes onCreate return false.
 */
package com.ryg.dynamicload.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.ryg.dynamicload.DLPlugin;
import com.ryg.utils.DLConfigs;

import java.lang.reflect.Constructor;

public class DLProxyImpl {

    private static final String TAG = "DLProxyImpl";
    private static final String EXTRA_PACKAGE = "extra.package";
    private static final String EXTRA_CLASS = "extra.class";

    /** Implemented by the host activity that carries a plugin. */
    public interface DLProxy {
        void attach(DLPlugin remoteActivity, DLPluginManager pluginManager);

        String getTargetPackageName();
    }

    private final Activity mProxyActivity;

    private AssetManager mAssetManager;
    private Resources mResources;
    private ClassLoader mClassLoader;

    public DLProxyImpl(Activity activity) {
        mProxyActivity = activity;
    }

    /** Returns true when the plugin was found, attached and created. */
    public boolean onCreate(Intent intent) {
        if (intent == null) {
            Log.w(TAG, "no intent to start a plugin from");
            return false;
        }
        String packageName = intent.getStringExtra(EXTRA_PACKAGE);
        String className = intent.getStringExtra(EXTRA_CLASS);
        if (packageName == null || className == null) {
            Log.w(TAG, "plugin package or class missing: " + packageName + " / " + className);
            return false;
        }

        DLPluginManager pluginManager = DLPluginManager.getInstance(mProxyActivity);
        DLPluginPackage pluginPackage = pluginManager.getPackage(packageName);
        ClassLoader loader = pluginPackage.classLoader;

        DLPlugin plugin;
        try {
            Class<?> cls = Class.forName(className, true, loader);
            if (!DLPlugin.class.isAssignableFrom(cls)) {
                Log.w(TAG, className + " is not a DLPlugin");
                return false;
            }
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            plugin = (DLPlugin) constructor.newInstance();
        } catch (ReflectiveOperationException | LinkageError | RuntimeException e) {
            Log.e(TAG, "cannot load plugin " + packageName + "/" + className, e);
            return false;
        }

        // The plugin's code and resources are the app's own, seen through the host's base context.
        Context base = mProxyActivity.getBaseContext();
        Context source = base != null ? base : mProxyActivity.getApplicationContext();
        mResources = source.getResources();
        mAssetManager = mResources.getAssets();
        mClassLoader = loader;

        Bundle extras = intent.getExtras();
        Bundle bundle = new Bundle();
        if (extras != null) {
            bundle.putAll(extras);
        }
        bundle.setClassLoader(loader);

        if (DLConfigs.LOG) {
            Log.d(TAG, "starting plugin " + className + " from " + pluginPackage);
        }
        plugin.attach(mProxyActivity, pluginPackage);
        if (mProxyActivity instanceof DLProxy) {
            ((DLProxy) mProxyActivity).attach(plugin, pluginManager);
        }
        plugin.onCreate(bundle);
        return true;
    }

    /** Null until a plugin has been started. */
    public AssetManager getAssets() {
        return mAssetManager;
    }

    /** Null until a plugin has been started. */
    public Resources getResources() {
        return mResources;
    }

    /** Null until a plugin has been started. */
    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    /**
     * The plugin shares the host's package and so its theme: there is no separate theme, and null
     * tells the host to keep its own.
     */
    public Resources.Theme getTheme() {
        return null;
    }
}
