package com.ss.berris;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ryg.utils.DLConfigs;
import com.ss.aris.open.OpenDefaultApplication;
import com.ss.berris.impl.AppUtils;
import com.ss.common.Logger;

import app.common.AppInitializer;

public final class BerrisApplication extends OpenDefaultApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // The flag is cleared before the debug checks below read AppUtils.
        AppUtils.overrideFlag = false;
        // This single flag controls logging in both Logger classes and DLConfigs.LOG.
        boolean isDebug = AppUtils.isBuildEnabled() || AppUtils.isDogerVersion();
        DLConfigs.LOG = isDebug;
        Logger.shouldLog = isDebug;
        com.ss.aris.open.util.Logger.shouldLog = isDebug;
        Context context = this;
        // The database is initialized before AppInitializer, which may rely on it.
        ActiveAndroid.initialize(context, false);
        AppInitializer.initialize(context);

        // The config is built from the context and then handed to the singleton returned by
        // ImageLoader.getInstance().
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();

        ImageLoader.getInstance().init(config);
    }
}
