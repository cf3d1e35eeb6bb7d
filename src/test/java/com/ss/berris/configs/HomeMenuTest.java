/*
 * Tests the long-press home menu and the wallpaper chooser. openMenu long-presses the launcher's
 * view, builds HomeConfigActivity from the intent Home started and waits for its rows; tapRow
 * finds a row by its label and taps its centre. Menu rows are checked for starting the themes
 * screen, the settings fragment, the wallpaper chooser or a restart. Wallpaper colours and images
 * are checked both on the launcher's view and in BerrisPreferences. The billing test store is
 * emptied before each test, so only a test that records premium_vip has premium.
 */
package com.ss.berris.configs;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.flask.colorpicker.ColorPickerView;
import com.ss.a2is.aron.R;
import com.ss.berris.AppDriver;
import com.ss.berris.IWallpaper;
import com.ss.berris.LongClickable;
import com.ss.berris.home2.Home;
import com.ss.berris.impl.BerrisPreferences;
import com.ss.berris.terminal.TerminalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import billing.PremiumDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The long-press home menu (HomeConfigActivity) and the wallpaper chooser (BaseConfigActivity). */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    @Before
    public void emptyStore() {
        BillingClient.TestStore.reset();
    }

    @Test
    public void longPressMenuEntriesOpenTheirScreens() {
        // Recording the premium_vip purchase before start unlocks the wallpaper entry.
        // wallpaperEntryIsLockedWithoutPremium covers the locked case.
        BillingClient.TestStore.recordPurchase("premium_vip", "inapp");
        AppDriver app = AppDriver.start();

        HomeConfigActivity menu = openMenu(app);
        RecyclerView list = AppDriver.find(menu.getWindow().getDecorView(), RecyclerView.class);
        tapRow(list, "Themes");
        assertEquals(TerminalActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // A fresh menu is opened for each entry, so the result of one tap does not affect the
        // next.
        menu = openMenu(app);
        tapRow(AppDriver.find(menu.getWindow().getDecorView(), RecyclerView.class), "Settings");
        Intent settings = shadowOf(menu).getNextStartedActivity();
        // Settings is checked through the fragment extra rather than the started class.
        assertEquals(ConfigFragment.class.getName(), settings.getStringExtra("fragment"));

        menu = openMenu(app);
        tapRow(AppDriver.find(menu.getWindow().getDecorView(), RecyclerView.class), "Wallpaper");
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        assertNotNull(chooser.findViewById(R.id.btn_from_plate));

        menu = openMenu(app);
        tapRow(AppDriver.find(menu.getWindow().getDecorView(), RecyclerView.class), "Restart");
        assertTrue(menu.isFinishing());
        Intent restart = shadowOf(app.home).getNextStartedActivity();
        assertEquals(Home.class.getName(), restart.getComponent().getClassName());
        assertTrue(app.home.isFinishing());
    }

    @Test
    public void shortcutEntryKeepsTheChosenShortcutAndTheConsoleRunsIt() {
        // An activity that answers ACTION_CREATE_SHORTCUT is registered, so the shortcut chooser
        // has one provider to list.
        ComponentName provider = new ComponentName("com.example.dialer", "com.example.dialer.DirectCall");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(provider);
        shadowOf(pm).addIntentFilterForActivity(provider, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        AppDriver app = AppDriver.start();

        HomeConfigActivity menu = openMenu(app);
        tapRow(AppDriver.find(menu.getWindow().getDecorView(), RecyclerView.class), "Shortcut");
        Dialog chooser = ShadowDialog.getLatestDialog();
        // Tapping the first list row picks that provider, and the menu then asks it for a shortcut
        // through startActivityForResult.
        AppDriver.tap(chooser, AppDriver.find(chooser.getWindow().getDecorView(), ListView.class).getChildAt(0));
        AppDriver.idle(1);
        Intent asked = shadowOf(menu).getNextStartedActivityForResult().intent;
        Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100"));
        // The result carries what a shortcut provider returns: a name, the intent to run and an 8
        // by 8 icon bitmap.
        shadowOf(menu).receiveResult(asked, android.app.Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Dana").putExtra(Intent.EXTRA_SHORTCUT_INTENT, call)
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        AppDriver.idle(1);

        while (shadowOf(app.home).getNextStartedActivity() != null) ;
        // Typing the shortcut's name runs its saved intent. The check compares the started
        // intent's data, and uses null when nothing was started.
        app.type("Call Dana");
        Intent started = shadowOf(app.home).getNextStartedActivity();
        assertEquals("tel:5550100", started == null ? null : started.getDataString());
    }

    @Test
    public void wallpaperEntryIsLockedWithoutPremium() {
        AppDriver app = AppDriver.start();
        HomeConfigActivity menu = openMenu(app);
        tapRow(AppDriver.find(menu.getWindow().getDecorView(), RecyclerView.class), "Wallpaper");
        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof PremiumDialog);
    }

    @Test
    public void wallpaperColourFromThePickerPaintsTheHome() {
        AppDriver app = AppDriver.start();
        app.type("wallpaper");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_from_plate).performClick();
        AppDriver.idle(1);
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView wheel = AppDriver.find(picker.getWindow().getDecorView(), ColorPickerView.class);
        // Taps the wheel at its horizontal centre, two pixels above the bottom edge. The colour
        // then read from the wheel is the one the home must show.
        AppDriver.tap(wheel, wheel.getWidth() / 2f, wheel.getHeight() - 2);
        int picked = wheel.getSelectedColor();
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(1);

        ImageView wallpaper = ((IWallpaper) app.launcher()).getIconView();
        assertEquals(picked, ((ColorDrawable) wallpaper.getDrawable()).getColor());
        // The colour is kept as its int written out as a string, keyed by the package name.
        assertEquals(String.valueOf(picked), new BerrisPreferences(app.home).getWpp(app.home.getPackageName()));
    }

    @Test
    public void wallpaperImageFromThePickerShowsOnTheHome() throws Exception {
        AppDriver app = AppDriver.start();
        // An 8 by 8 PNG is written to the public Pictures folder. Its loaded width of 8 can then
        // be told apart from the 16-pixel gallery image used later.
        File image = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES), "sea.png");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.type("wallpaper");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_from_file).performClick();
        // Choosing from a file asks for read and write storage. The grant is given to the shadow
        // first and then delivered to Home by hand.
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(app.home).getLastRequestedPermission();
        assertArrayEquals(storage, asked.requestedPermissions);
        shadowOf(app.home).grantPermissions(storage);
        app.home.onRequestPermissionsResult(asked.requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // After the grant, Home starts a content chooser for a result, which the test answers with
        // the file's Uri.
        Intent chooser = shadowOf(app.home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());

        shadowOf(app.home).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        AppDriver.idle(1);

        assertEquals("file://" + image.getAbsolutePath(), new BerrisPreferences(app.home).getWpp(app.home.getPackageName()));
        app.settle(); // the image loader reads the file on a thread of its own
        // The same ImageView is kept and checked again after the gallery image below.
        ImageView wallpaper = ((IWallpaper) app.launcher()).getIconView();
        assertEquals(8, wallpaper.getDrawable().getIntrinsicWidth());

        // a gallery picture (content: uri) is copied into the app's cache, whose path holds the package name
        Uri gallery = Uri.parse("content://com.android.providers.media.documents/document/image%3A7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The shadow content resolver serves these PNG bytes for the content Uri.
        shadowOf(app.home.getContentResolver()).registerInputStream(gallery, new ByteArrayInputStream(png.toByteArray()));
        app.type("wallpaper");
        Dialog choose = ShadowDialog.getLatestDialog();
        AppDriver.tap(choose, choose.findViewById(R.id.btn_from_file));
        AppDriver.idle(1);
        // The grant goes straight to onRequestPermissionsResult with the latest request's code;
        // the shadow already holds both permissions from the first round.
        app.home.onRequestPermissionsResult(shadowOf(app.home).getLastRequestedPermission().requestCode, storage,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(app.home).receiveResult(shadowOf(app.home).getNextStartedActivityForResult().intent,
                android.app.Activity.RESULT_OK, new Intent().setData(gallery));
        app.settle();
        // A width of 16 shows that the copied gallery image replaced the 8-pixel file.
        assertEquals(16, wallpaper.getDrawable().getIntrinsicWidth());
    }

    private static HomeConfigActivity openMenu(AppDriver app) {
        ((LongClickable) app.launcher()).getView2().performLongClick();
        Intent next = shadowOf(app.home).getNextStartedActivity();
        // The menu is built from Home's started intent because Robolectric records started
        // activities but does not launch them.
        HomeConfigActivity menu = Robolectric.buildActivity(HomeConfigActivity.class, next).setup().get();
        // the rows are added 100 ms after the menu opens and laid out on a later frame
        AppDriver.idle(1);
        AppDriver.idle(2);
        return menu;
    }

    /**
     * Only rows already laid out as children of the list are searched, so a row that is not on
     * screen fails with no row.
     */
    private static void tapRow(RecyclerView list, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.home_config_label);
            if (t != null && t.getText().toString().equals(label)) {
                // The tap lands at the row's centre, worked out from its left, top and size in the
                // list's coordinates.
                float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
                AppDriver.tap(list, x, y);
                AppDriver.idle(1);
                return;
            }
        }
        fail("no row " + label);
    }
}
