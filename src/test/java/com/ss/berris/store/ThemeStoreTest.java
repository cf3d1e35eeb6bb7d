package com.ss.berris.store;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.a2is.aron.R;
import com.ss.berris.AppDriver;
import com.ss.berris.home2.LauncherPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.SaasFactory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The theme store lists the themes of the object store and applies an installed one. */
@RunWith(RobolectricTestRunner.class)
public class ThemeStoreTest {

    @Test
    public void themeSavedToTheObjectStoreIsListedAndApplied() throws Exception {
        AppDriver app = AppDriver.start();
        ISObject theme = SaasFactory.getObject(app.home, "Theme2");
        theme.put("cId", 7);
        theme.put("cName", "Green Screen");
        theme.put("cPackageName", "com.example.greentheme");
        theme.put("cClassName", "com.example.greentheme.Launcher");
        theme.put("cVersion", 1);
        theme.save(null);
        AppDriver.idle(1);
        // the theme's APK is on the device
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.greentheme";
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        app.type("themes");
        Intent started = shadowOf(app.home).getNextStartedActivity();
        Activity store = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        AppDriver.idle(2);
        RecyclerView list = AppDriver.find(store.getWindow().getDecorView(), RecyclerView.class);
        // the object store of the process may keep themes that other tests stored; this one is the newest, listed first
        assertTrue(list.getAdapter().getItemCount() >= 1);

        // under Robolectric the first touch on the fresh window does not reach the list's tap detector; the second opens the page
        tap(store, list.getChildAt(0));
        AppDriver.idle(1);
        tap(store, list.getChildAt(0));
        AppDriver.idle(2);
        View page = store.getWindow().getDecorView();
        assertNotNull(findText(page, "Green Screen"));
        assertNotNull(findText(page, store.getString(R.string.installed)));
        findText(page, store.getString(R.string.apply)).performClick();
        AppDriver.idle(1);
        assertEquals("com.example.greentheme", new LauncherPrefs(app.home).getLauncherIntent().getPluginPackage());
        assertEquals("com.example.greentheme.Launcher", new LauncherPrefs(app.home).getLauncherIntent().getPluginClass());
    }

    /** A finger's tap on the view, in window coordinates. */
    private static void tap(Activity activity, View view) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        float x = loc[0] + 20, y = loc[1] + 20;
        long t = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
