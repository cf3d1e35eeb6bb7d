/*
 * These tests drive the settings screen through AppDriver. Each test starts the home and types
 * "config". The settings list then lives in a second TerminalActivity, built from the intent the
 * home started. Each test clicks rows by their title and checks the effect on the console's
 * TextView under the "displayView" tag, or on the launcher's pipe manager. BillingClient.TestStore
 * keeps purchases, so it is reset before every test. Tests that need an unlocked option record a
 * "premium_vip" in-app purchase before AppDriver.start(). Dialogs are taken from
 * ShadowDialog.getLatestDialog(), so a step that opens a dialog must let the looper run before the
 * dialog is read.
 */
package com.ss.berris.configs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.flask.colorpicker.ColorPickerView;
import com.ss.a2is.aron.R;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.berris.AppDriver;
import com.ss.berris.terminal.TerminalActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import billing.FreeMethodDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen ("config" in the console, ConfigFragment in TerminalActivity) and what it changes in the console. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Runs before every test, so a purchase recorded by one test cannot unlock options in the
     * next. The locked-colour test depends on the store being empty.
     */
    @Before
    public void emptyStore() {
        BillingClient.TestStore.reset();
    }

    @Test
    public void textColourPickedInSettingsColoursTheConsole() {
        // The purchase is recorded before the app starts. Without it the colour row opens
        // FreeMethodDialog instead of the picker, as
        // lockedColourOffersTheFreeWayInsteadOfThePicker shows.
        BillingClient.TestStore.recordPurchase("premium_vip", "inapp");
        AppDriver app = AppDriver.start();
        RecyclerView list = openSettings(app);

        row(list, "Text colour").performClick();
        // The first dialog is a list of colour types, and item 0, Base, leads on to the colour
        // wheel.
        ListView types = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        types.performItemClick(types.getChildAt(0), 0, 0); // Base
        // The picker appears only after the list click is handled, so the looper runs one step
        // before the latest dialog is taken.
        AppDriver.idle(1);
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView wheel = AppDriver.find(picker.getWindow().getDecorView(), ColorPickerView.class);
        // The tap lands near the right edge at half height, away from the wheel's centre. The
        // final assertion rejects opaque white, so the test cannot pass just because both the
        // console and the pick stayed white.
        AppDriver.tap(wheel, wheel.getWidth() - 2, wheel.getHeight() / 2f);
        // The colour is read before confirming, because the positive button applies the wheel's
        // selected colour.
        int picked = wheel.getSelectedColor();
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        app.settle();

        // The console view is looked up again after settle() rather than reused from before the
        // change.
        TextView line = AppDriver.find(app.home.getWindow().getDecorView().findViewWithTag("displayView"), TextView.class);
        assertEquals(picked, line.getCurrentTextColor());
        assertNotEquals(0xFFFFFFFF, picked);
    }

    @Test
    public void passwordSetInSettingsLocksTheConsole() {
        BillingClient.TestStore.recordPurchase("premium_vip", "inapp");
        AppDriver app = AppDriver.start();
        RecyclerView list = openSettings(app);

        ((CompoundButton) row(list, "Password lock").findViewById(R.id.config_value)).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        AppDriver.find(ask.getWindow().getDecorView(), EditText.class).setText("1234");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(1);

        // Typing "lock" asks for the password. The wrong one, "0000", must fail and must not print
        // success. Only the value set in settings, "1234", unlocks the console.
        app.type("lock");
        assertTrue(app.consoleText(), app.consoleText().contains("Console locked. Enter your password:"));
        app.type("0000");
        assertTrue(app.consoleText(), app.consoleText().contains("Authentication failed"));
        assertFalse(app.consoleText().contains("Authentication succeeded"));
        app.type("1234");
        assertTrue(app.consoleText(), app.consoleText().contains("Authentication succeeded"));
    }

    @Test
    public void textSizePickedInSettingsSizesTheConsole() {
        BillingClient.TestStore.recordPurchase("premium_vip", "inapp");
        AppDriver app = AppDriver.start();
        RecyclerView list = openSettings(app);
        TextView line = AppDriver.find(app.home.getWindow().getDecorView().findViewWithTag("displayView"), TextView.class);
        float before = line.getTextSize();

        row(list, "Text size").performClick();
        ListView sizes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 12 of the size list is the value 20, which the row's displayed value then
        // confirms. The check on the console only requires the new text size to be larger than the
        // one read before.
        sizes.performItemClick(sizes.getChildAt(12), 12, 12); // 20
        app.settle();

        line = AppDriver.find(app.home.getWindow().getDecorView().findViewWithTag("displayView"), TextView.class);
        assertEquals("20", ((TextView) row(list, "Text size").findViewById(R.id.config_value)).getText().toString());
        assertTrue(before + " -> " + line.getTextSize(), line.getTextSize() > before);
    }

    @Test
    public void contactsTurnedOffAndOnInSettings() {
        // The contacts permissions are granted before start. Base pipe id 1 is then present from
        // the start and the "Contacts in search" switch begins checked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE);
        AppDriver app = AppDriver.start();
        assertNotNull(app.launcher().getPipeManager().getBasePipeById(1));
        RecyclerView list = openSettings(app);
        CompoundButton contacts = row(list, "Contacts in search").findViewById(R.id.config_value);
        assertTrue(contacts.isChecked());

        // Turning contacts off removes base pipe 1 after one looper step. Turning it back on needs
        // settle() before the pipe returns and "Contacts enabled" is printed.
        contacts.performClick();
        AppDriver.idle(1);
        assertNull(app.launcher().getPipeManager().getBasePipeById(1));

        contacts.performClick();
        app.settle();
        assertNotNull(app.launcher().getPipeManager().getBasePipeById(1));
        assertTrue(app.consoleText(), app.consoleText().contains("Contacts enabled"));
    }

    @Test
    public void lockedColourOffersTheFreeWayInsteadOfThePicker() {
        // No purchase is recorded and the store was emptied, so the colour row is locked and must
        // open FreeMethodDialog.
        AppDriver app = AppDriver.start();
        RecyclerView list = openSettings(app);

        row(list, "Text colour").performClick();
        AppDriver.idle(1);

        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof FreeMethodDialog);
    }

    @Test
    public void typefacePickedInSettingsChangesTheConsoleFont() {
        AppDriver app = AppDriver.start();
        RecyclerView list = openSettings(app);
        Typeface before = AppDriver.find(app.home.getWindow().getDecorView().findViewWithTag("displayView"), TextView.class).getTypeface();

        // AppDriver.tap sends the touch through the host activity instead of calling performClick
        // on the row.
        AppDriver.tap((Activity) list.getContext(), row(list, "Typeface"));
        AppDriver.idle(1);
        // A second looper step lets the list dialog lay out its rows, so "future3" can be found
        // among its children.
        AppDriver.idle(1); // the dialog's first frame
        AlertDialog fonts = (AlertDialog) ShadowDialog.getLatestDialog();
        AppDriver.tap(fonts, AppDriver.withText(fonts.getListView(), "future3"));
        AppDriver.idle(1);
        app.settle();

        TextView line = AppDriver.find(app.home.getWindow().getDecorView().findViewWithTag("displayView"), TextView.class);
        // The check is by identity, so any different Typeface object on the console counts as a
        // change.
        assertNotSame(before, line.getTypeface());
    }

    @Test
    public void instantRunsRowOpensTheSavedRunsWhereAnAddedWebsiteIsOffered() {
        AppDriver app = AppDriver.start();
        RecyclerView list = openSettings(app);

        // "Instant run" is near the end of the list. Scrolling there makes the RecyclerView attach
        // that row, because row() only sees attached children.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppDriver.idle(1);
        AppDriver.tap((Activity) list.getContext(), row(list, "Instant run"));
        AppDriver.idle(1);
        // The row starts another TerminalActivity for the saved runs. It is built from that
        // intent, and its "Add new entry" opens the input dialog.
        Intent next = shadowOf(app.home).getNextStartedActivity();
        ActivityController<TerminalActivity> runs = Robolectric.buildActivity(TerminalActivity.class, next).setup();
        AppDriver.idle(1);
        AppDriver.tap(runs.get(), AppDriver.withText(runs.get().getWindow().getDecorView(), "Add new entry"));
        AppDriver.idle(1);
        android.app.Dialog add = ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.config_input_input)).setText("https://duckduckgo.com/?q=");
        // The address is typed as a search prefix and saved with the done button. The runs screen
        // is then taken through pause, stop and destroy before the home's pipe manager is
        // searched.
        AppDriver.tap(add, add.findViewById(R.id.config_input_btn_done));
        AppDriver.idle(1);
        runs.pause().stop().destroy();
        AppDriver.idle(1);

        List<String> names = new ArrayList<>();
        // The added entry must turn up as a search result for "cats". Its display name is built
        // from the host of the saved address.
        for (Pipe p : app.launcher().getPipeManager().searchResults("cats")) names.add(p.getDisplayName());
        assertTrue(names.toString(), names.contains("search cats in duckduckgo.com"));
    }

    /** Types "config" and opens the screen the console starts: the settings list in the fragment host. */
    private static RecyclerView openSettings(AppDriver app) {
        // The console must start TerminalActivity. The assertion fails early if "config" started
        // some other screen.
        app.type("config");
        Intent next = shadowOf(app.home).getNextStartedActivity();
        assertEquals(TerminalActivity.class.getName(), next.getComponent().getClassName());
        TerminalActivity host = Robolectric.buildActivity(TerminalActivity.class, next).setup().get();
        AppDriver.idle(1);
        // The first RecyclerView in the host window is the settings list.
        return AppDriver.find(host.getWindow().getDecorView(), RecyclerView.class);
    }

    /**
     * Scans only the children currently attached to the RecyclerView and matches config_title text
     * exactly. It returns null for a title that is absent or not bound, so callers then fail with
     * a NullPointerException.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.config_title);
            if (t != null && t.getText().toString().equals(title)) return list.getChildAt(i);
        }
        return null;
    }
}
