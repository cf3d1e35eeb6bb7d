/*
 * Stores which package and class act as the launcher in the private "e_launcher" preferences.
 * setLauncherTheme writes both values from a Theme, and getLauncherIntent reads them back into a
 * DLIntent.
 */
package com.ss.berris.home2;

import android.content.Context;
import android.content.SharedPreferences;

import com.ryg.dynamicload.internal.DLIntent;
import com.ss.berris.themes.Theme;

public class LauncherPrefs {
    private Context context;
    private SharedPreferences prefs;

    public LauncherPrefs(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("e_launcher", Context.MODE_PRIVATE);
    }

    public DLIntent getLauncherIntent() {
        // Until a theme is saved, the intent falls back to this app's own package and
        // com.ss.terminal.A3isTerminalHome.
        String pkg = prefs.getString("e_package", context.getPackageName());
        String launcherClass = prefs.getString("launcher_class", "com.ss.terminal.A3isTerminalHome");
        DLIntent intent = new DLIntent(pkg, launcherClass);
        return intent;
    }

    public void setLauncherTheme(Theme theme) {
        prefs.edit().putString("e_package", theme.getPackageName()).putString("launcher_class", theme.getClassName()).apply();
    }
}
