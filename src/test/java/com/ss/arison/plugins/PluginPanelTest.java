/*
 * Robolectric tests of the two plugin slots in Home's plugins view group. The @Before method fakes
 * the device first (a sticky battery broadcast, ActivityManager memory info and StatFs figures for
 * external storage) so plugins that read them show known numbers, then ends the tutorial so its
 * overlay does not take the taps. Tests either place a kind in slot 1 directly through show, which
 * calls applyOption and draws frames, or go the user's way through openPicker and tapItem.
 * PluginSettings is read back afterwards to see what the slot kept: getSlot(1) stays -1 while the
 * slot holds its default. The nested SignedIn class runs as a separate test class with a logged-in
 * user.
 */
package com.ss.arison.plugins;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.arison.AppResources;
import com.ss.arison.multiple.BasePluginsLauncher;
import com.ss.berris.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The console's two plugin slots: the kinds each slot can hold, the picker that lists them and the
 * lock a default plugin keeps until its unlock path is taken.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginPanelTest {

    private AppDriver app;
    /**
     * Children 0 and 1 are the two slot views; child 0 is the slot that applyOption and
     * PluginSettings call slot 1.
     */
    private ViewGroup slots;

    /** The device: battery at 42 %, 1 GB of 4 GB memory free (25 %), 300 of 1000 storage blocks free (30 %). */
    @Before
    public void startWithDeviceValues() {
        // Everything below is registered before AppDriver.start so the plugins already see these
        // values when they are created.
        Context c = RuntimeEnvironment.getApplication();
        c.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4096L << 20 is 4 GiB; 1024L << 20 is 1073741824 bytes, the AVAILABLE figure and the 1024
        // MB that the tests look for, and 1 of 4 GiB gives 25 %.
        memory.totalMem = 4096L << 20;
        memory.availMem = 1024L << 20;
        shadowOf((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Total 1000 blocks with 300 free and 300 available, so storage reads as 30 %.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 300, 300);
        app = AppDriver.start();
        slots = app.home.findViewById(AppResources.IdRes.plugins);
        // The tutorial overlay sits on top of the window and would otherwise swallow taps aimed at
        // the slots.
        app.endTutorial();
    }

    @Test
    public void defaultSlotsOpenLockedWithTheLineChartAndBatteryMemoryKinds() {
        assertEquals(2, slots.getChildCount());
        // The time is formatted both before and after reading the slot, so the check still passes
        // when a minute turns over during the read.
        String before = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date());
        String first = AppDriver.text(slots.getChildAt(0));
        assertTrue(first, first.contains(before) || first.contains(new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(new Date())));
        assertTrue(AppDriver.text(slots.getChildAt(1)), AppDriver.text(slots.getChildAt(1)).contains("42%"));
        assertEquals(View.VISIBLE, lockArea(0).getVisibility());
        assertEquals(View.VISIBLE, lockArea(1).getVisibility());
        // the two slots share the row
        assertEquals(slots.getChildAt(0).getWidth(), slots.getChildAt(1).getWidth(), 1);
    }

    @Test
    public void pickerListsEveryKindWithItsPreviewAndLockBadge() {
        RecyclerView list = openPicker(0);
        // The picker lists exactly 26 kinds, and the loop below checks that each id from 1 to 26
        // is among them.
        assertEquals(26, list.getAdapter().getItemCount());
        List<PluginInfo> kinds = PluginRepository.getPluginList();
        for (int id = 1; id <= 26; id++) {
            boolean found = false;
            // The |= keeps found true once any entry has the id; it does not check that ids are
            // unique.
            for (PluginInfo info : kinds) found |= info.getId() == id;
            assertTrue("kind " + id, found);
        }
        View first = list.getChildAt(0);
        assertNotNull(((android.widget.ImageView) first.findViewById(AppResources.IdRes.preview_image)).getDrawable());
        // The first item in the list carries a visible lock badge.
        assertEquals(View.VISIBLE, first.findViewById(AppResources.IdRes.layer_locked).getVisibility());
    }

    @Test
    public void pickingAFreeKindPutsItInTheSlot() {
        RecyclerView list = openPicker(0);
        // positionOf turns the kind id into an adapter position, because list order need not
        // follow the ids.
        tapItem(list, positionOf(3));
        assertTrue(AppDriver.text(slots.getChildAt(0)), AppDriver.text(slots.getChildAt(0)).contains("sys/user/folder"));
        // The kind picked in child 0 is saved as slot 1.
        assertEquals(3, new PluginSettings(app.home).getSlot(1));
    }

    @Test
    public void pickingALockedKindAsksToEarnPointsAndKeepsTheSlot() {
        RecyclerView list = openPicker(0);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Kind 25 is locked: tapping it opens a new dialog whose class name contains EarnPoint,
        // and the slot setting stays at -1.
        tapItem(list, positionOf(25));
        Dialog next = ShadowDialog.getLatestDialog();
        assertNotSame(picker, next);
        assertTrue(next.getClass().getName(), next.getClass().getSimpleName().contains("EarnPoint"));
        assertEquals(-1, new PluginSettings(app.home).getSlot(1));
    }

    @Test
    public void locationGlobeAndMapKindsOpenInASlotAndAskForLocationAccess() {
        // Without the location permission, kinds 1 and 4 show a prompt instead of a position.
        String navigation = show(1);
        assertTrue(navigation, navigation.contains("NAVIGATION SYSTEM") && navigation.contains("Tap to allow location access"));
        assertTrue(show(2).contains("GLOBAL TRACKING SYSTEM"));
        String map = show(4);
        assertTrue(map, map.contains("DATA TRANSMISSION") && map.contains("Tap to allow location access"));
    }

    @Test
    public void mapKindShowsTheDevicesPositionOnceLocationIsAllowed() {
        // Grants fine location, enables the GPS provider and simulates a fix at 51.5, -0.12 before
        // the kind opens; kind 4 then prints it with six decimals as 51.500000,-0.120000.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager manager = (android.location.LocationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(here);
        String map = show(4);
        assertTrue(map, map.contains("51.500000,-0.120000"));
        String navigation = show(1);
        assertTrue(navigation, navigation.contains("Loading the map"));
    }

    @Test
    public void folderMatrixMemoryCodingTerminalAndRadarKindsOpenInASlot() {
        assertTrue(show(3).contains("sys/user/folder"));
        assertTrue(show(5).contains("matrix"));
        String memory = show(6);
        // 1073741824 is the availMem set in @Before, printed as raw bytes.
        assertTrue(memory, memory.contains("SYSTEM MEMORY") && memory.contains("AVAILABLE: 1073741824"));
        // Kind 7 types its lines from its own thread, so the extra strings make show wait until
        // both appear.
        String coding = show(7, "system encryption", "group_info");
        assertTrue(coding, coding.contains("system encryption") && coding.contains("group_info"));
        String processes = show(8);
        // 42% is the battery level and 1024 MB the available memory from @Before.
        assertTrue(processes, processes.contains("/sys/process") && processes.contains("42%]") && processes.contains("1024 MB]") && processes.contains("PID"));
        assertTrue(show(10).contains("INTERCEPTION READY"));
    }

    @Test
    public void batteryMemoryAndStorageKindsShowTheDevicesValues() {
        // Each of these kinds shows the battery level 42 somewhere in its text.
        int[] ids = {9, 11, 12, 13, 17, 19, 21, 22, 23};
        for (int id : ids) {
            String shown = show(id);
            assertTrue(id + ": " + shown, shown.contains("42"));
        }
        String status = show(9);
        // Kind 9 also shows memory at 25 % (1 of 4 GiB) and storage at 30 % (300 of 1000 blocks).
        assertTrue(status, status.contains("25%") && status.contains("30%"));
    }

    @Test
    public void clockKindsShowTheTime() {
        // Hours are formatted as HH in English, the two-digit 24-hour form that the clock kinds
        // are expected to contain.
        String hour = new SimpleDateFormat("HH", Locale.ENGLISH).format(new Date());
        for (int id : new int[]{14, 15, 20}) {
            String shown = show(id);
            assertTrue(id + ": " + shown, shown.contains(hour));
        }
        String rings = show(18);
        assertTrue(rings, rings.contains(new SimpleDateFormat("dd", Locale.ENGLISH).format(new Date())) && rings.contains("25"));
    }

    @Test
    public void progressLineImageIronManAndAgentCardKindsOpenInASlot() {
        // The strings Kind 25 types are passed to show, so it waits for them before the loop
        // checks the slot.
        String ironMan = show(25, "42", "Booting");
        assertTrue(ironMan, ironMan.contains("42") && ironMan.contains("Booting"));
        for (int id : new int[]{16, 24, 25, 26}) {
            show(id);
            // These kinds are checked only by the slot's content container having at least one
            // child view.
            assertTrue(id + "", ((ViewGroup) slots.getChildAt(0).findViewById(AppResources.IdRes.content)).getChildCount() > 0);
        }
    }

    @Test
    public void lockedSlotOffersTheFreeMethodAndStaysLockedWhenRefused() {
        // The tap goes through Home's window 20 px inside the text area, and should open
        // FreeMethodDialog.
        AppDriver.tap(app.home, lockArea(0).findViewById(AppResources.IdRes.text_area));
        AppDriver.idle(1);
        Dialog free = ShadowDialog.getLatestDialog();
        assertEquals("FreeMethodDialog", free.getClass().getSimpleName());
        // Cancelling the offer leaves the lock area visible and slot 1 unchanged at -1.
        free.findViewById(com.ss.a2is.aron.R.id.btn_cancel).performClick();
        AppDriver.idle(1);
        assertEquals(View.VISIBLE, lockArea(0).getVisibility());
        assertEquals(-1, new PluginSettings(app.home).getSlot(1));
    }

    @Test
    public void lockedSlotUnlocksWhenTheAppIsSetAsDefaultHome() {
        AppDriver.tap(app.home, lockArea(0).findViewById(AppResources.IdRes.text_area));
        AppDriver.idle(1);
        // Accepting the free method leads, after Home is left and resumed, to the set-home dialog;
        // the lock holds until its positive button is pressed and Home is resumed once more.
        ShadowDialog.getLatestDialog().findViewById(com.ss.a2is.aron.R.id.btn_ok).performClick();
        AppDriver.idle(1);
        leaveAndComeBack();
        Dialog setHome = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, lockArea(0).getVisibility());
        setHome.findViewById(AppResources.IdRes.btn_positive).performClick();
        AppDriver.idle(1);
        leaveAndComeBack();
        assertEquals(View.GONE, lockArea(0).getVisibility());
        // Unlocking puts kind 20 in slot 1 and also removes the lock from the second slot.
        assertEquals(20, new PluginSettings(app.home).getSlot(1));
        assertEquals(View.GONE, lockArea(1).getVisibility());
    }

    @Test
    public void widgetAreaShowsTheSystemMonitorWithTheDevicesValues() {
        ViewGroup area = app.home.findViewById(com.ss.a2is.aron.R.id.widgetLayout);
        // The widget area's first child holds a LayoutTerminal2Layout as its own first child.
        assertTrue(((ViewGroup) area.getChildAt(0)).getChildAt(0) instanceof com.ss.terminal2.LayoutTerminal2Layout);
        // Six seconds lets the monitor fill in its lines before the text is read.
        AppDriver.idle(6);
        String shown = AppDriver.text(area);
        assertTrue(shown, shown.contains("42%]") && shown.contains("1024 MB]") && shown.contains("PID"));
        // For a user who is not signed in, the monitor shows without any lock text.
        assertFalse(shown, shown.contains("LOCKED"));
    }

    /** A signed-in user who is neither premium nor has the day unlocked finds the monitor locked. */
    @RunWith(RobolectricTestRunner.class)
    public static class SignedIn {
        @Test
        public void widgetAreaLocksTheSystemMonitorForASignedInUserWithoutPremium() {
            // This class does not run the outer @Before, so no device values are faked and the
            // tutorial is not ended before the check.
            new indi.shinado.piping.account.UserManager(RuntimeEnvironment.getApplication())
                    .login(new indi.shinado.piping.account.UserInfo("g-1", "user@example.com", "User", ""), 3);
            AppDriver app = AppDriver.start();
            AppDriver.idle(6);
            String shown = AppDriver.text(app.home.findViewById(com.ss.a2is.aron.R.id.widgetLayout));
            assertTrue(shown, shown.contains("ACCESS DENIED"));
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The user leaves Home (the earn-points screen, the home chooser) and comes back to it. */
    private void leaveAndComeBack() {
        // Pause and resume through instrumentation run Home's lifecycle callbacks as when the user
        // comes back; the two-second idle lets resume-time work finish.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(app.home);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(app.home);
        AppDriver.idle(2);
    }

    private View lockArea(int slot) {
        // The lock overlay inside the slot view at this child index.
        return slots.getChildAt(slot).findViewById(AppResources.IdRes.view_lock_area);
    }

    /**
     * Puts the kind in slot 1 the way the picker does, lets it draw its frames, waits for the texts that it
     * types from a thread of its own and returns what it shows.
     */
    private String show(int id, String... typed) {
        ((BasePluginsLauncher) app.launcher()).applyOption(1, id);
        // Slot 1 here is child 0, which is the view read below.
        draw();
        // With no typed strings, allMatch over an empty stream is true, so waitFor returns at
        // once.
        AppDriver.waitFor(() -> java.util.Arrays.stream(typed).allMatch(AppDriver.text(slots.getChildAt(0))::contains));
        return AppDriver.text(slots.getChildAt(0));
    }

    /** A finger on the slot's gear, through Home's window. */
    private RecyclerView openPicker(int slot) {
        // AppDriver.tap(Activity, View) lands 20 px inside the gear's top left corner, dispatched
        // through Home's window.
        AppDriver.tap(app.home, slots.getChildAt(slot).findViewById(AppResources.IdRes.btn_config));
        // a frame opens the picker, the next lays its window out
        AppDriver.idle(1);
        AppDriver.idle(1);
        // The picker is taken as the latest dialog, and its list is found by id.
        return ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes.recyclerView);
    }

    private static int positionOf(int id) {
        List<PluginInfo> kinds = PluginRepository.getPluginList();
        for (int i = 0; i < kinds.size(); i++) if (kinds.get(i).getId() == id) return i;
        // A missing kind fails the test here instead of tapping a wrong position.
        throw new AssertionError("no kind " + id);
    }

    /** A finger tap on the list item at the position. */
    private void tapItem(RecyclerView list, int position) {
        // Scrolling and idling first makes sure a view holder exists for the position.
        list.scrollToPosition(position);
        AppDriver.idle(1);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // getLeft and getTop are relative to the list, so this is the item's centre in the list's
        // own coordinates, where the events are dispatched.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle(2);
        // Drawing after the tap lets the chosen kind's frame animations advance before the test
        // reads it.
        draw();
    }

    /** The display draws the window each frame; the plugins' frame animations advance as it does. */
    private void draw() {
        View root = app.home.getWindow().getDecorView();
        // The bitmap is at least 1 by 1 because createBitmap rejects a zero size before the window
        // is laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888));
        // 300 frames of 16 ms add up to 4.8 s of display time; advancing the looper after each
        // draw lets the paused Choreographer deliver the next frame.
        for (int i = 0; i < 300; i++) {
            root.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        AppDriver.idle(2);
    }


}
