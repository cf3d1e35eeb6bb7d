package com.ss.arison;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.ss.berris.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app drawer that slides up over the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AppDrawerTest {

    private static void installApp(String pkg, String label) {
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(c, f);
        try {
            shadowOf(pm).getInternalMutablePackageInfo(pkg).applicationInfo.nonLocalizedLabel = label;
        } catch (Exception ignored) {
        }
    }

    private static AppDriver startWithApps() {
        installApp("com.example.zebra", "Zebra");
        installApp("com.example.maps", "Maps");
        installApp("com.example.atlas", "Atlas");
        AppDriver app = AppDriver.start();
        AppDriver.idle(2);
        return app;
    }

    private static String drawerLabels(AppDriver app) {
        RecyclerView list = app.home.findViewById(R.id.app_drawer);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.drawer_label)).getText()).append('\n');
        }
        return out.toString();
    }

    private static void longPress(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        AppDriver.idle(1);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle(1);
    }

    /** Taps the item with this title in the popup menu that is shown on top. */
    @SuppressWarnings("unchecked")
    private static void choose(String title) throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(instance);
        ListView menu = findList(roots.get(roots.size() - 1));
        assertNotNull(menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (String.valueOf(menu.getAdapter().getItem(i)).equals(title)) {
                menu.performItemClick(null, i, i);
                AppDriver.idle(1);
                return;
            }
        }
        fail("no menu item " + title);
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        }
        return null;
    }

    @Test
    public void drawerListsTheInstalledAppsFromAToZAndATapOpensOne() {
        AppDriver app = startWithApps();
        app.type("app drawer");
        SlidingUpPanelLayout panel = app.home.findViewById(R.id.slidingUpPanel);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        assertEquals("Atlas\nMaps\nZebra\n", drawerLabels(app));

        RecyclerView list = app.home.findViewById(R.id.app_drawer);
        View row = list.getChildAt(1);
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle(1);
        Intent started = shadowOf(app.home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.example.maps", started.getComponent().getPackageName());
    }

    @Test
    public void longPressMenuAddsTheAppToTheDockAndOpensUninstallAndInfo() throws Exception {
        AppDriver app = startWithApps();
        RecyclerView list = app.home.findViewById(R.id.app_drawer);
        RecyclerView dock = app.home.findViewById(R.id.dockView);
        int before = dock.getAdapter().getItemCount();

        longPress(list, 0);
        choose("Add to folder");
        assertEquals(before + 1, dock.getAdapter().getItemCount());

        longPress(list, 2);
        choose("Uninstall");
        Intent uninstall = shadowOf(app.home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.zebra", uninstall.getDataString());

        longPress(list, 1);
        choose("App info");
        Intent info = shadowOf(app.home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.maps", info.getDataString());
    }

    @Test
    public void drawerButtonsOpenThemesWallpaperAndSettings() {
        AppDriver app = startWithApps();
        app.home.findViewById(R.id.btn_themes).performClick();
        Intent themes = shadowOf(app.home).getNextStartedActivity();
        assertEquals("com.ss.berris.terminal.TerminalActivity", themes.getComponent().getClassName());
        assertEquals("2", themes.getStringExtra("fragment"));

        app.home.findViewById(R.id.btn_wallpaper).performClick();
        Intent wallpaper = shadowOf(app.home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, wallpaper.getAction());
        assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) wallpaper.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        app.home.findViewById(R.id.btn_setting).performClick();
        Intent settings = shadowOf(app.home).getNextStartedActivity();
        assertEquals("1", settings.getStringExtra("fragment"));
    }
}
