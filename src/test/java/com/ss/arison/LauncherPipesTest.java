/*
 * Checks the launcher's built-in pipes by typing their names or running their scripts, then
 * looking at what appears: dialogs through ShadowDialog, floating windows in
 * new_window_place_holder, started activities and view visibility. Helpers read each floating
 * window's content view and the Pipe kept as its tag, find a visible TextView by exact text, and
 * tap a list row with a down and up pair. Tests end the first-run tutorial before taps that should
 * reach a pipe's own handling.
 */
package com.ss.arison;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ss.a2is.aron.R;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.arison.folder.FolderOverlayView;
import com.ss.arison.plugins.imp.terminal2.LayoutTerminal2Layout;
import com.ss.berris.AppDriver;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import indi.shinado.piping.pipes.core.PipeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's own pipes: wallpaper, folder, widgets, keyboard, app drawer, add more, plugin windows. */
@RunWith(RobolectricTestRunner.class)
public class LauncherPipesTest {

    /** The views the console shows in its floating windows, oldest first. */
    private static List<View> windows(AppDriver app) {
        // Each child of the holder is a window frame; only the first child of its content is
        // taken, and frames with empty content are skipped, so the list's size counts only windows
        // that show something.
        List<View> list = new ArrayList<>();
        ViewGroup holder = app.home.findViewById(R.id.new_window_place_holder);
        for (int i = 0; i < holder.getChildCount(); i++) {
            ViewGroup content = holder.getChildAt(i).findViewById(R.id.content);
            if (content.getChildCount() > 0) list.add(content.getChildAt(0));
        }
        return list;
    }

    /**
     * Fails the test with "no window" rather than throwing on an empty list; the last entry is the
     * window added most recently.
     */
    private static View newestWindow(AppDriver app) {
        List<View> list = windows(app);
        assertFalse("no window", list.isEmpty());
        return list.get(list.size() - 1);
    }

    /**
     * A window's content view carries its Pipe as its tag, so the id identifies which pipe opened
     * the window.
     */
    private static int pipeId(View window) {
        return ((Pipe) window.getTag()).getId();
    }

    /**
     * Depth-first search that drops any view that isn't VISIBLE together with its whole subtree,
     * so hidden text never matches; the match is on the whole text, so "folder" doesn't match
     * "Folders".
     */
    private static TextView textView(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger down and up on the row of a list that holds the view. */
    private static void tapRowOf(View view) {
        // Climbs until the parent is a RecyclerView, so the row's left and top are in the list's
        // own space, which is what the list's dispatchTouchEvent expects.
        View row = view;
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle(1);
    }

    /** Runs a script the way the launcher's own pipes call one another. */
    private static void run(AppDriver app, PRI script) {
        // Looks the pipe up by the script's string form and starts it directly, with no typing;
        // settle comes before any assertion reads the screen.
        app.launcher().getPipeManager().getPipeByScript(script.toString()).startExecution();
        app.settle();
    }

    @Test
    public void wallpaperOpensTheChooserOfHome() {
        AppDriver app = AppDriver.start();

        app.type("Wallpaper");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The chooser is recognised by its file and plate buttons.
        assertNotNull(dialog.findViewById(R.id.btn_from_file));
        assertNotNull(dialog.findViewById(R.id.btn_from_plate));
    }

    @Test
    public void folderShowsTheAliasFolderWindow() {
        AppDriver app = AppDriver.start();

        app.type("folder");
        View window = newestWindow(app);
        assertTrue(window.getClass().getName(), window instanceof FolderOverlayView);
        // The same id 101 is expected when a parameter follows the command, in
        // folderWithAParameterStillShowsTheFolder.
        assertEquals(101, pipeId(window));

        // past the first-run tutorial, the window's close asks the folder pipe, which shows its first-close guide
        app.endTutorial();
        ViewGroup holder = app.home.findViewById(R.id.new_window_place_holder);
        // The last frame in the holder is the folder window just opened, and its btn_close is
        // tapped.
        AppDriver.tap(app.home, holder.getChildAt(holder.getChildCount() - 1).findViewById(R.id.btn_close));
        AppDriver.idle(1);
        // The guide is read as the text of the latest dialog's decor view.
        assertTrue(AppDriver.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Add to folder"));
    }

    @Test
    public void widgetsListsTheWidgetPipes() {
        AppDriver app = AppDriver.start();

        app.type("widgets");
        String screen = app.screenText();
        // Each name must be followed by a line break, so it has to end a line of the screen text.
        for (String name : new String[]{"coding", "LOCATE ME", "globe", "snake", "memory", "folder", "WiFi", "bluetooth", "flashlight"}) {
            assertTrue(name + " in " + screen, screen.contains(name + "\n"));
        }
    }

    @Test
    public void keyboardPipeBringsTheKeyboardBackFromTheDock() {
        AppDriver app = AppDriver.start();
        View keyboard = app.home.findViewById(R.id.home_keyboard);
        ((com.ss.arison.dock.BaseDockLauncher) app.launcher()).showDockPanel();
        AppDriver.idle(1);
        assertEquals(View.GONE, keyboard.getVisibility());

        run(app, new PRI("pipe").addId(104));
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        assertEquals(View.GONE, app.home.findViewById(R.id.home_dock).getVisibility());
    }

    @Test
    public void appDrawerSlidesTheDrawerUp() {
        AppDriver app = AppDriver.start();
        SlidingUpPanelLayout drawer = app.home.findViewById(R.id.slidingUpPanel);
        // Checked before typing, so the EXPANDED state afterwards can only come from the command.
        assertNotEquals(SlidingUpPanelLayout.PanelState.EXPANDED, drawer.getPanelState());

        app.type("App drawer");
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, drawer.getPanelState());
    }

    @Test
    public void addMoreFromTheResultsShowsTheFolderGuide() {
        AppDriver app = AppDriver.start();
        app.showKeyboard();
        // The input and the results list are found by tag on the decor view; the text is set
        // directly rather than typed through app.type.
        EditText input = (EditText) app.home.getWindow().getDecorView().findViewWithTag("input");
        input.setText("add");
        AppDriver.idle(1);

        // each result view carries the id of its pipe; Add more (pipe 56) is further down the list
        RecyclerView selections = (RecyclerView) app.home.getWindow().getDecorView().findViewWithTag("selections");
        View addMore = null;
        // Scrolls one position at a time because findViewById only finds rows that are laid out; a
        // result view's id is its pipe's id, so 56 names Add more.
        for (int i = 0; addMore == null && i < selections.getAdapter().getItemCount(); i++) {
            selections.scrollToPosition(i);
            AppDriver.idle(1);
            addMore = selections.findViewById(56);
        }
        assertNotNull(addMore);
        // the rows take their content's width: more than one result is on screen at once
        assertTrue(selections.getChildCount() > 1);
        app.endTutorial();
        // The tutorial is ended first so that the tap reaches the Add more pipe.
        AppDriver.tap(app.home, addMore);
        app.settle();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        // The guide is recognised by a visible TextView that reads exactly "Folders".
        assertNotNull(textView(guide.getWindow().getDecorView(), "Folders"));
    }

    @Test
    public void addNewWindowPicksAPluginAndOpensItInAWindow() {
        AppDriver app = AppDriver.start();

        // With no executable, pipe 59 shows a picker dialog of plugins; with "show_window" it
        // shows its tutorial window first, as the last test checks.
        run(app, new PRI("pipe").addId(59));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        RecyclerView plugins = picker.findViewById(R.id.recyclerView);
        assertTrue(plugins.getAdapter().getItemCount() > 0);

        // Tapping the first plugin's row must close the picker and open a window belonging to pipe
        // 58.
        tapRowOf(plugins.getChildAt(0));
        app.settle();
        assertFalse(picker.isShowing());
        assertEquals(58, pipeId(newestWindow(app)));
    }

    @Test
    public void wallpaperFromFileStartsNoPickerWhenStorageIsRefused() {
        AppDriver app = AppDriver.start();
        app.type("Wallpaper");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_from_file).performClick();
        AppDriver.idle(1);

        // The file button must have asked for permissions; the started activity is consumed here
        // so the final null check sees only what follows the refusal.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(app.home).getLastRequestedPermission();
        assertNotNull(request);
        shadowOf(app.home).getNextStartedActivity(); // the system's permission screen
        // Both entries of the result array are PERMISSION_DENIED, and no picker activity may start
        // after that.
        app.home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        AppDriver.idle(1);
        assertNull(shadowOf(app.home).getNextStartedActivity());
    }

    @Test
    public void folderLeavesItselfOutOfItsWindow() {
        AppDriver app = AppDriver.start();
        PipeManager manager = (PipeManager) app.launcher().getPipeManager();
        // The folder pipe (101) and the pipe with id 105 are both made aliases, so the folder has
        // its own entry available to leave out.
        manager.addAlias(manager.getBasePipeById(101).getDefaultPipe());
        manager.addAlias(manager.getBasePipeById(105).getDefaultPipe());

        app.type("folder");
        View window = newestWindow(app);
        // The window must list Wallpaper but have no visible row reading exactly "folder".
        assertNotNull(textView(window, "Wallpaper"));
        assertNull(textView(window, "folder"));
    }

    @Test
    public void folderWithAParameterStillShowsTheFolder() {
        AppDriver app = AppDriver.start();

        // A trailing word after the command must still reach pipe 101 and its FolderOverlayView.
        app.type("folder all");
        View window = newestWindow(app);
        assertTrue(window.getClass().getName(), window instanceof FolderOverlayView);
        assertEquals(101, pipeId(window));
    }

    @Test
    public void widgetsTypedAgainOpensNoSecondWindow() {
        AppDriver app = AppDriver.start();

        app.type("widgets");
        assertEquals(1, windows(app).size());
        // Typing the command a second time must not add a second window with content.
        app.type("widgets");
        assertEquals(1, windows(app).size());
    }

    @Test
    public void pluginWindowWithoutAWidgetIdShowsTheTerminalStatus() {
        AppDriver app = AppDriver.start();

        // An empty executable gives no widget id, and the window must then hold a
        // LayoutTerminal2Layout somewhere in its tree.
        run(app, new PRI("pipe").addId(58).addExecutable(""));
        View window = newestWindow(app);
        assertEquals(58, pipeId(window));
        assertNotNull(AppDriver.find(window, LayoutTerminal2Layout.class));
    }

    @Test
    public void addNewWindowFromTheTutorialShowsItsOverlayBeforeThePicker() {
        AppDriver app = AppDriver.start();

        // With "show_window" the pipe opens its own window first, tagged with pipe 59 and reading
        // "Add a window".
        run(app, new PRI("pipe").addId(59).addExecutable("show_window"));
        View tutorial = newestWindow(app);
        assertEquals(59, pipeId(tutorial));
        assertNotNull(textView(tutorial, "Add a window"));

        app.endTutorial();
        // Tapping the overlay must remove it, leaving no window with content, and bring up the
        // picker dialog.
        AppDriver.tap(app.home, tutorial);
        app.settle();
        assertTrue(windows(app).isEmpty());
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        assertNotNull(picker.findViewById(R.id.recyclerView));
    }
}
