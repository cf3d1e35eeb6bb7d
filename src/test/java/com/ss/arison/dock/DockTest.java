/*
 * Tests the home screen's dock and side folder with a Camera app installed. It covers the pinned
 * entries shown, what a tap starts and the Remove menu offered on drag start. It also covers how a
 * dragged order is stored, the side folder shown on a BoolPair event and the themes entry's blink
 * on a PreviewItem event. Labels are read from the laid-out rows' folder_label views, and every
 * test starts through startWithCamera, which draws frames so the dock's line animation has run
 * before any check.
 */
package com.ss.arison.dock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.ss.arison.R;
import com.ss.arison.configs.BoolPair;
import com.ss.arison.multiple.PreviewItem;
import com.ss.berris.AppDriver;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The dock and the side folder of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class DockTest {

    /**
     * Joins the label text of each laid-out child, one per line with a trailing newline; it serves
     * both the dock and the side folder, since their rows both use folder_label.
     */
    private static String labels(RecyclerView list, int labelId) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView label = list.getChildAt(i).findViewById(labelId);
            out.append(label.getText()).append('\n');
        }
        return out.toString();
    }

    /**
     * The dock's line animation moves on as the screen draws its frames; Robolectric draws none by
     * itself, so the frames are drawn here as the display would.
     */
    private static void drawFrames(AppDriver app) {
        View root = app.home.getWindow().getDecorView();
        // One bitmap the size of the decor view is reused for all 40 frames, each draw followed by
        // one idle pass.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            root.draw(new Canvas(frame));
            AppDriver.idle(1);
        }
    }

    private static AppDriver startWithCamera() {
        AppDriver.installApp("com.android.camera", "Camera");
        AppDriver app = AppDriver.start();
        drawFrames(app);
        return app;
    }

    @Test
    public void dockShowsThePinnedAppsAndATapRunsIt() {
        AppDriver app = startWithCamera();
        RecyclerView dock = app.home.findViewById(R.id.dockView);
        assertEquals(View.VISIBLE, app.home.findViewById(R.id.home_dock).getVisibility());
        // Labels show in upper case, so the installed Camera reads as CAMERA.
        assertTrue(labels(dock, R.id.folder_label), labels(dock, R.id.folder_label).contains("CAMERA"));
        // a fresh install's dock holds the keyboard entry
        assertTrue(labels(dock, R.id.folder_label), labels(dock, R.id.folder_label).contains("KEYBOARD"));

        // Camera is the dock's first entry, ahead of KEYBOARD, so child 0 must start its package.
        dock.getChildAt(0).performClick();
        AppDriver.idle(1);
        Intent started = shadowOf(app.home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.android.camera", started.getComponent().getPackageName());
    }

    @Test
    public void dragStartOffersRemoveAndRemoveTakesThePipeOut() throws Exception {
        AppDriver app = startWithCamera();
        RecyclerView dock = app.home.findViewById(R.id.dockView);
        BaseItemDraggableAdapter<?, ?> adapter = (BaseItemDraggableAdapter<?, ?>) dock.getAdapter();
        // The drag callback is called directly instead of through touches; removing the dragged
        // Camera entry leaves only the keyboard entry, hence a count of 1.
        adapter.onItemDragStart(dock.findViewHolderForAdapterPosition(0));
        AppDriver.idle(1);
        AppDriver.chooseFromMenu("Remove");
        assertEquals(1, adapter.getItemCount()); // the keyboard entry
    }

    @Test
    public void sideFolderShowsTheDockPipesWhenEnabled() {
        AppDriver app = startWithCamera();
        RecyclerView side = app.home.findViewById(R.id.side_folder);
        assertEquals(View.GONE, side.getVisibility());
        // Posting BoolPair(true, true) on the default EventBus must switch the side folder from
        // GONE to VISIBLE.
        EventBus.getDefault().post(new BoolPair(true, true));
        AppDriver.idle(1);
        assertEquals(View.VISIBLE, side.getVisibility());
        assertTrue(labels(side, R.id.folder_label), labels(side, R.id.folder_label).contains("CAMERA"));
    }

    @Test
    public void draggingAnItemToAnotherPlaceKeepsTheNewOrder() {
        AppDriver.installApp("com.android.contacts", "Contacts");
        AppDriver app = startWithCamera();
        RecyclerView dock = app.home.findViewById(R.id.dockView);
        // With Contacts also installed the dock reads CONTACTS, CAMERA, KEYBOARD, so Camera at
        // position 1 is dragged onto position 0.
        assertEquals("CONTACTS\nCAMERA\nKEYBOARD\n", labels(dock, R.id.folder_label));
        BaseItemDraggableAdapter<?, ?> adapter = (BaseItemDraggableAdapter<?, ?>) dock.getAdapter();
        RecyclerView.ViewHolder camera = dock.findViewHolderForAdapterPosition(1);
        adapter.onItemDragStart(camera);
        adapter.onItemDragMoving(camera, dock.findViewHolderForAdapterPosition(0));
        adapter.onItemDragEnd(camera);
        AppDriver.idle(1);
        // The new order is checked in the stored script entities rather than the views: after the
        // drag, the first stored entity must be Camera.
        assertEquals("Camera", indi.shinado.piping.pipes.impl.manage.ScriptEntity.getAll().get(0).name);
    }

    @Test
    public void newThemesMakeTheThemesEntryBlinkUntilTapped() {
        AppDriver app = startWithCamera();
        indi.shinado.piping.pipes.core.AbsPipeManager pipes = ((BaseDockLauncher) app.launcher()).getPipeManager();
        // Making pipe 19 an alias must add a THEMES entry to the dock, read below as its last row.
        pipes.addAlias(pipes.getBasePipeById(19).getDefaultPipe());
        AppDriver.idle(1);
        RecyclerView dock = app.home.findViewById(R.id.dockView);
        assertTrue(labels(dock, R.id.folder_label), labels(dock, R.id.folder_label).contains("THEMES"));

        // A PreviewItem event must change the entry's label to "New themes!" and start an
        // animation on that last row.
        EventBus.getDefault().post(new PreviewItem(0, null));
        AppDriver.idle(1);
        String shown = labels(dock, R.id.folder_label);
        assertTrue(shown, shown.contains("New themes!"));
        View themes = dock.getChildAt(dock.getAdapter().getItemCount() - 1);
        assertNotNull(themes.getAnimation());

        // Tapping the entry must restore the plain THEMES label.
        themes.performClick();
        AppDriver.idle(1);
        assertTrue(labels(dock, R.id.folder_label), labels(dock, R.id.folder_label).contains("THEMES"));
        assertFalse(labels(dock, R.id.folder_label).contains("New themes!"));
    }
}
