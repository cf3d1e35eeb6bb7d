/*
 * Drives the home activity through AppDriver with three apps installed and checks the slide-up app
 * drawer. It covers the drawer's A-to-Z order, a tap that starts an app, and rows that update on
 * package added and removed broadcasts. It also covers the side bar's letter jump, the long-press
 * menu and the three drawer buttons. Each test starts from startWithApps, reads the drawer's
 * laid-out rows through drawerLabels and checks launches through the next activity the home
 * activity started.
 */
package com.ss.arison;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.ss.berris.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app drawer that slides up over the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AppDrawerTest {

    /**
     * The apps are installed out of alphabetical order (Zebra, Maps, Atlas), so a sorted drawer
     * can't come from install order; the idle after start comes before any test reads the drawer.
     */
    private static AppDriver startWithApps() {
        AppDriver.installApp("com.example.zebra", "Zebra");
        AppDriver.installApp("com.example.maps", "Maps");
        AppDriver.installApp("com.example.atlas", "Atlas");
        AppDriver app = AppDriver.start();
        AppDriver.idle(2);
        return app;
    }

    /**
     * Joins the drawer_label text of each laid-out child, one per line with a trailing newline, so
     * three rows read as "Atlas\nMaps\nZebra\n"; rows scrolled off screen are not children and
     * don't appear, which is why the longer lists below are checked with startsWith.
     */
    private static String drawerLabels(AppDriver app) {
        RecyclerView list = app.home.findViewById(R.id.app_drawer);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.drawer_label)).getText()).append('\n');
        }
        return out.toString();
    }

    /**
     * Down and up both land on the row's centre and share the same down time, so they form one
     * gesture; the idle between them is what sets this apart from the quick tap below, whose up
     * follows its down by 50 ms with no idle in between.
     */
    private static void longPress(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        AppDriver.idle(1);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle(1);
    }

    @Test
    public void drawerListsTheInstalledAppsFromAToZAndATapOpensOne() {
        AppDriver app = startWithApps();
        // Typing the command must leave the panel fully EXPANDED, not merely moved.
        app.type("app drawer");
        SlidingUpPanelLayout panel = app.home.findViewById(R.id.slidingUpPanel);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        assertEquals("Atlas\nMaps\nZebra\n", drawerLabels(app));

        RecyclerView list = app.home.findViewById(R.id.app_drawer);
        // Child 1 is Maps in the sorted list; the touch lands 5 px inside its top-left corner.
        View row = list.getChildAt(1);
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle(1);
        Intent started = shadowOf(app.home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.example.maps", started.getComponent().getPackageName());

        // an app installed while the drawer is open goes into its sorted place
        AppDriver.installApp("com.example.kiwi", "Kiwi");
        // The drawer learns of the new package through an ACTION_PACKAGE_ADDED broadcast whose
        // data is package:com.example.kiwi, and Kiwi must land between Atlas and Maps.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.kiwi")));
        AppDriver.idle(1);
        assertEquals("Atlas\nKiwi\nMaps\nZebra\n", drawerLabels(app));

        // more apps than the screen holds, then Atlas is removed: the side bar's letters are K, M, Z, and a
        // finger just below the bar's middle, on M, brings Maps (not the row after it) to the top
        for (int i = 1; i <= 20; i++) {
            AppDriver.installApp("com.example.mango" + i, "Mango " + i);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mango" + i)));
        }
        // Atlas leaves the package manager before ACTION_PACKAGE_REMOVED is sent, so anything the
        // broadcast reloads no longer finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.atlas");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.atlas")));
        // Kiwi can only head the list once Atlas is gone, so this waits for the removal to reach
        // the drawer.
        AppDriver.waitFor(() -> drawerLabels(app).startsWith("Kiwi\n"));
        assertTrue(drawerLabels(app), drawerLabels(app).startsWith("Kiwi\nMaps\nMango 1\n"));
        // The tutorial is ended before the side bar is touched, as the other tests here do before
        // taps.
        app.endTutorial();
        View bar = app.home.findViewById(R.id.quickSideBarView);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // getLocationInWindow gives window coordinates, which match the decor view the tap is sent
        // to; the point is the bar's horizontal centre, 4 px below its vertical centre.
        AppDriver.tap(app.home.getWindow().getDecorView(), at[0] + bar.getWidth() / 2f, at[1] + bar.getHeight() / 2f + 4);
        AppDriver.waitFor(() -> drawerLabels(app).startsWith("Maps\n"));
        assertTrue(drawerLabels(app), drawerLabels(app).startsWith("Maps\nMango 1\n"));
    }

    @Test
    public void longPressMenuAddsTheAppToTheDockAndOpensUninstallAndInfo() throws Exception {
        AppDriver app = startWithApps();
        RecyclerView list = app.home.findViewById(R.id.app_drawer);
        RecyclerView dock = app.home.findViewById(R.id.dockView);
        // The dock's count is read first, so the check below is relative to whatever the dock
        // already holds.
        int before = dock.getAdapter().getItemCount();

        // Row 0 is Atlas; adding it to the folder must put exactly one more item in the dock.
        longPress(list, 0);
        AppDriver.chooseFromMenu("Add to folder");
        assertEquals(before + 1, dock.getAdapter().getItemCount());

        // Row 2 is Zebra; Uninstall starts ACTION_DELETE with the package: URI of that app.
        longPress(list, 2);
        AppDriver.chooseFromMenu("Uninstall");
        Intent uninstall = shadowOf(app.home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.zebra", uninstall.getDataString());

        // Row 1 is Maps; App info opens the system's application details screen for its package.
        longPress(list, 1);
        AppDriver.chooseFromMenu("App info");
        Intent info = shadowOf(app.home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.maps", info.getDataString());
    }

    @Test
    public void drawerButtonsOpenThemesWallpaperAndSettings() {
        AppDriver app = startWithApps();
        // Themes and settings both start an activity told which screen to show by the "fragment"
        // extra ("2" and "1").
        app.home.findViewById(R.id.btn_themes).performClick();
        Intent themes = shadowOf(app.home).getNextStartedActivity();
        assertEquals("com.ss.berris.terminal.TerminalActivity", themes.getComponent().getClassName());
        assertEquals("2", themes.getStringExtra("fragment"));

        app.home.findViewById(R.id.btn_wallpaper).performClick();
        Intent wallpaper = shadowOf(app.home).getNextStartedActivity();
        // The wallpaper button wraps ACTION_SET_WALLPAPER in a chooser, so the inner intent is
        // read back from EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, wallpaper.getAction());
        assertEquals(Intent.ACTION_SET_WALLPAPER, ((Intent) wallpaper.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        app.home.findViewById(R.id.btn_setting).performClick();
        Intent settings = shadowOf(app.home).getNextStartedActivity();
        assertEquals("1", settings.getStringExtra("fragment"));
    }
}
