package com.ss.berris;

import android.content.Context;

import com.activeandroid.ActiveAndroid;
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
        // This single flag controls logging in both Logger classes and the a field of a_2.
        boolean isDebug = AppUtils.isBuildEnabled() || AppUtils.isDogerVersion();
        com.ryg.a.a_2.a = isDebug;
        Logger.shouldLog = isDebug;
        com.ss.aris.open.util.Logger.shouldLog = isDebug;
        Context context = this;
        // The database is initialized before AppInitializer, which may rely on it.
        ActiveAndroid.initialize(context, false);
        AppInitializer.initialize(context);

        // The config is built from the context and then handed to the singleton returned by
        // c_2.a().
        com.b.a.b.d_2 config = new com.b.a.b.d_2.a_2(context).a();

        com.b.a.b.c_2.a().a(config);
    }
}
