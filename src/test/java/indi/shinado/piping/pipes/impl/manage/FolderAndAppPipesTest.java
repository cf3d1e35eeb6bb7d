/*
 * Checks that apps and contacts are found and run by the name typed into the console, and that the
 * add, remove and alias commands respond as expected. Apps are faked by registering a package and
 * a launcher activity with the shadow package manager. Contacts come from a stub ContentProvider
 * that always returns the same single person. The contacts pipe is looked up by id 1 and the
 * folder by id 18, and the tests switch contacts on and off through InternalConfigs together with
 * the config marker events.
 */
package indi.shinado.piping.pipes.impl.manage;

import android.Manifest;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.berris.AppDriver;
import com.ss.berris.configs.markers.ConfigMarkerA;
import com.ss.berris.configs.markers.ConfigMarkerB;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import indi.shinado.piping.config.InternalConfigs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Apps and contacts found by name, and the folder commands add, remove and alias. */
@RunWith(RobolectricTestRunner.class)
public class FolderAndAppPipesTest {

    /**
     * The Notes launcher activity; tests compare started intents against this component.
     */
    private static final ComponentName NOTES = new ComponentName("com.example.notes", "com.example.notes.Main");

    /** The user installs an app "Notes" with a launcher activity. */
    private static void installNotes() {
        // The app needs an installed package, an activity entry and a MAIN/LAUNCHER filter, so
        // that a query for launchable activities returns it labelled "Notes" without any
        // resources.
        Context context = RuntimeEnvironment.getApplication();
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = NOTES.getPackageName();
        app.nonLocalizedLabel = "Notes";
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = NOTES.getPackageName();
        activity.name = NOTES.getClassName();
        activity.nonLocalizedLabel = "Notes";
        activity.applicationInfo = app;
        activity.exported = true;
        PackageInfo info = new PackageInfo();
        info.packageName = NOTES.getPackageName();
        info.applicationInfo = app;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(NOTES, filter);
    }

    /** The device's contacts: one person with one number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query gets the same single row, whatever the URI or selection. The row has four
         * values, and MatrixCursor.addRow throws if the projection does not have exactly four
         * columns; the values go name, number, phone type and null, in projection order.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Alice Smith", "555-0101", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void typingAnAppsNameLaunchesIt() {
        installNotes();
        AppDriver app = AppDriver.start();
        app.type("Notes");
        Intent started = shadowOf(app.home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(NOTES, started.getComponent());
    }

    @Test
    public void anAppWhoseActivityIsGoneSaysItCantBeLaunched() {
        installNotes();
        AppDriver app = AppDriver.start();
        // an update took the app's launch activity away
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removeActivity(NOTES);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        app.type("Notes");
        assertTrue(app.consoleText(), app.consoleText().contains("Notes can't be launched."));
    }

    @Test
    public void addPutsAnAppInTheFolderAndRemoveTakesItOut() {
        installNotes();
        AppDriver app = AppDriver.start();
        app.type("Notes > add");
        assertTrue(app.consoleText(), app.consoleText().contains("Notes added."));
        assertEquals(2, folderSize(app)); // with the keyboard entry
        // A second add of the same app is answered at 416 with the already-in-folder message
        // rather than a second entry.
        app.type("Notes > add");

        app.type("Notes > remove");
        assertTrue(app.consoleText(), app.consoleText().contains("Notes removed."));
        assertEquals(1, folderSize(app));
        // Notes was already taken out at 411, so this remove gets the not-in-folder message.
        app.type("Notes > remove");
        // the second add and remove each answer with their own message
        assertTrue(app.consoleText(), app.consoleText().contains("Notes is in the folder already.")
                && app.consoleText().contains("Notes is not in the folder."));
    }

    @Test
    public void addAndRemoveWithNothingBeforeThemSayWhatTheyNeed() {
        AppDriver app = AppDriver.start();
        app.type("add");
        assertTrue(app.consoleText(), app.consoleText().contains("Connect what to add: NAME > add"));
        app.type("remove");
        assertTrue(app.consoleText(), app.consoleText().contains("Connect what to remove: NAME > remove"));
    }

    @Test
    public void aliasGivesAnAppAnotherNameThatRunsIt() {
        installNotes();
        AppDriver app = AppDriver.start();
        app.type("alias");
        assertTrue(app.consoleText(), app.consoleText().contains("No alias yet."));
        app.type("Notes > alias jot");
        assertTrue(app.consoleText(), app.consoleText().contains("jot now runs Notes."));
        // This call drains any intent left by the alias command, so that 440 sees only the launch
        // caused by typing "jot".
        shadowOf(app.home).getNextStartedActivity();

        app.type("jot");
        Intent started = shadowOf(app.home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(NOTES, started.getComponent());
    }

    @Test
    public void aliasWithoutANameSaysWhereTheNameGoes() {
        installNotes();
        AppDriver app = AppDriver.start();
        app.type("Notes > alias");
        assertTrue(app.consoleText(), app.consoleText().contains("Give the other name after alias: Notes > alias NAME"));
        // No alias entry is saved when the name is missing, so the count stays at the keyboard
        // entry alone.
        assertEquals(1, ScriptEntity.getAll().size()); // the keyboard entry only
    }

    @Test
    public void withoutTheCallPermissionTheContactsAreNotLoaded() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        Context context = RuntimeEnvironment.getApplication();
        // Contacts are switched on in the config, but CALL_PHONE is not granted, and that alone
        // keeps the contacts pipe (id 1) from being registered.
        new InternalConfigs(context, context.getPackageName()).setContactsEnabled(true);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AppDriver app = AppDriver.start();
        assertNull(app.launcher().getPipeManager().getBasePipeById(1));
        app.type("Alice");
        Intent started = shadowOf(app.home).getNextStartedActivity();
        // The test passes if nothing was started or the started intent is not a tel: call.
        assertTrue(String.valueOf(started), started == null || !"tel".equals(started.getScheme()));
    }

    @Test
    public void typingAContactsNameCallsIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE);
        Context context = RuntimeEnvironment.getApplication();
        new InternalConfigs(context, context.getPackageName()).setContactsEnabled(true);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        AppDriver app = AppDriver.start();
        app.type("Alice");
        Intent call = shadowOf(app.home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dash is dropped from the stored number, so "555-0101" is dialled as tel:5550101.
        assertEquals("tel:5550101", call.getDataString());
        assertTrue(app.consoleText(), app.consoleText().contains("Calling Alice Smith..."));

        // Text after "sms" becomes the message body, so "see you" goes into the sms_body extra.
        app.type("Alice sms see you");
        Intent sms = shadowOf(app.home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("see you", sms.getStringExtra("sms_body"));
    }

    @Test
    public void theContactsSettingLoadsAndRemovesTheContacts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Context context = RuntimeEnvironment.getApplication();
        InternalConfigs configs = new InternalConfigs(context, context.getPackageName());
        // Contacts start switched off, so the pipe is missing at 497 and only appears after the
        // setting is turned on and ConfigMarkerB is posted.
        configs.setContactsEnabled(false);
        AppDriver app = AppDriver.start();
        assertNull(app.launcher().getPipeManager().getBasePipeById(1));
        // the settings screen's contacts switch turned on, as its item does
        configs.setContactsEnabled(true);
        EventBus.getDefault().post(new ConfigMarkerB());
        app.settle();
        assertNotNull(app.launcher().getPipeManager().getBasePipeById(1));
        // the contact shows in a window with its buttons
        app.type("Alice");
        // With the pipe loaded through the setting, typing the name shows a window with a "[ CALL
        // ]" button instead of calling right away.
        View call = AppDriver.shownWithText(app.home.getWindow().getDecorView(), "[ CALL ]");
        assertNotNull(app.screenText(), call);
        app.endTutorial();
        AppDriver.tap(app.home, call);
        AppDriver.idle(1);
        assertEquals("tel:5550101", shadowOf(app.home).getNextStartedActivity().getDataString());
        // and off
        configs.setContactsEnabled(false);
        // Posting ConfigMarkerA with contacts off removes the pipe; the assert runs with no settle
        // in between, so the removal must already have happened when the post returns.
        EventBus.getDefault().post(new ConfigMarkerA());
        assertNull(app.launcher().getPipeManager().getBasePipeById(1));
    }

    @Test
    public void theStartUpShelfShowsThePipesItNamesById() {
        AppDriver app = AppDriver.start();
        List<String> shelf = new ArrayList<>();
        for (Pipe p : app.launcher().getPipeManager().getDefaultPipes()) shelf.add(p.getDisplayName());
        // ids 10, 19, 16, 75, 76 of the launcher's start-up list
        assertTrue(shelf.toString(), shelf.containsAll(Arrays.asList("config", "themes", "chat", "phone", "camera")));
    }


    /** The entries of the launcher's folder. */
    private static int folderSize(AppDriver app) {
        // Id 18 must resolve to the AliasPipe that holds the folder, and its entry count includes
        // the keyboard entry.
        return ((AliasPipe) app.launcher().getPipeManager().getBasePipeById(18)).getAll().size();
    }
}
