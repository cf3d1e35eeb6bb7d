/*
 * A theme record is saved into the object store class "Theme2" through SaasFactory. A package of
 * the same name is installed in Robolectric's package manager so the store finds the theme's APK.
 * The test then opens the store by typing "themes", opens the first entry and presses apply. The
 * result is read back from LauncherPrefs: the launcher intent must name the theme's package and
 * class.
 */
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
        // These field values are what the store page later shows and what apply copies into
        // LauncherPrefs. save(null) passes no callback, and one looper step follows before the
        // store is opened.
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
        // versionCode 1 matches the record's cVersion of 1.
        info.versionCode = 1;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

        app.type("themes");
        Intent started = shadowOf(app.home).getNextStartedActivity();
        // The class comes from the started intent and is built reflectively, so the test names no
        // store Activity class.
        Activity store = Robolectric.buildActivity(
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        // Two looper steps are run before the list is read.
        AppDriver.idle(2);
        RecyclerView list = AppDriver.find(store.getWindow().getDecorView(), RecyclerView.class);
        // the object store of the process may keep themes that other tests stored; this one is the newest, listed first
        assertTrue(list.getAdapter().getItemCount() >= 1);

        // under Robolectric the first touch on the fresh window does not reach the list's tap detector; the second opens the page
        AppDriver.tap(store, list.getChildAt(0));
        AppDriver.idle(1);
        AppDriver.tap(store, list.getChildAt(0));
        AppDriver.idle(2);
        View page = store.getWindow().getDecorView();
        // The page must show the theme name and the "installed" label. The apply button is found
        // by its string resource, not by an id.
        assertNotNull(AppDriver.withText(page, "Green Screen"));
        assertNotNull(AppDriver.withText(page, store.getString(R.string.installed)));
        AppDriver.withText(page, store.getString(R.string.apply)).performClick();
        AppDriver.idle(1);
        // Apply must copy the record's cPackageName and cClassName into the launcher intent.
        assertEquals("com.example.greentheme", new LauncherPrefs(app.home).getLauncherIntent().getPluginPackage());
        assertEquals("com.example.greentheme.Launcher", new LauncherPrefs(app.home).getLauncherIntent().getPluginClass());
    }


}
