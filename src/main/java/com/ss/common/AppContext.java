/*
 * Application class that enables MultiDex before anything else runs and stores itself in a static
 * field once onCreate runs.
 */
package com.ss.common;

import android.content.Context;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

public class AppContext extends MultiDexApplication {

    private static AppContext mInstance;

    /**
     * Returns null until onCreate has run.
     */
    public static Context getInstance() {
        return mInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }
}
