/*
 * Exercises AbsPipeManager through the launcher that AppDriver starts. It covers search by full
 * name and by prefix, what an unknown word returns, execution with parameters, the script-to-pipe
 * round trip, and a hint for a new file in a watched folder that appears after Home pauses and
 * resumes. setUp grants the storage permission before the app starts so ls never stops to ask. It
 * points dir at a "docs" cache folder that no test creates, so listings under it fail.
 */
package indi.shinado.piping.pipes.core;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.berris.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import indi.shinado.piping.pipes.impl.action.text.InstantEntity;
import indi.shinado.piping.pipes.impl.action.text.InstantRunFactory;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The command engine, through the pipe manager of the launcher that the app starts. */
@RunWith(RobolectricTestRunner.class)
public class PipeEngineTest {

    private AppDriver app;
    private AbsPipeManager pipes;
    private File dir;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        app = AppDriver.start();
        pipes = app.launcher().getPipeManager();
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "docs");
    }

    /**
     * Returns true on the first case-insensitive display-name match anywhere in the results,
     * ignoring ranking.
     */
    private static boolean named(List<Pipe> results, String name) {
        for (Pipe p : results) if (name.equalsIgnoreCase(p.getDisplayName())) return true;
        return false;
    }

    @Test
    public void aRegisteredPipeIsFoundByItsNameAndItsStart() {
        // An exact name ranks its pipe first; a prefix only has to find "wifi" somewhere in the
        // results.
        assertEquals("ls", pipes.searchResults("ls").get(0).getDisplayName());
        assertTrue(named(pipes.searchResults("wif"), "wifi"));
    }

    @Test
    public void anUnknownCommandFindsNoPipeOnlyTheSavedSearchesAndTheChatOffer() {
        // Every result must be either the chat pipe, named "Agent@" plus the input, or an
        // instant-run entry. An empty result list also passes.
        for (Pipe p : pipes.searchResults("qqzzxxv")) {
            if (p.getId() == DefaultPipesLoader.ID_CHAT) assertEquals("Agent@qqzzxxv", p.getDisplayName());
            else assertEquals(p.getDisplayName(), DefaultPipesLoader.ID_INSTANT_RUN, p.getId());
        }
    }

    @Test
    public void executingRunsThePipeWithItsParameters() {
        // dir was never created, so ".../docs/nothing" does not exist and ls reports the error.
        app.type("ls " + dir.getAbsolutePath() + "/nothing");
        assertTrue(app.consoleText(), app.consoleText().contains("No such file or directory"));
    }

    @Test
    public void aNewFileInAWatchedFolderIsShownOnReturnAndOpensWithAnApp() throws Exception {
        File watched = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Download");
        watched.mkdirs();
        // Registers the folder as watched (TYPE_FOLDER) before the file is written, so report.txt
        // counts as new.
        new InstantEntity(watched.getAbsolutePath(), "Download", InstantRunFactory.TYPE_FOLDER).save();
        File report = new File(watched, "report.txt");
        try (FileWriter writer = new FileWriter(report)) {
            writer.write("figures");
        }
        // the user leaves the home screen and comes back
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(app.home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(app.home);
        app.settle();
        // the hint waits among the results of the input panel
        app.showKeyboard();
        // The file hint's row is found by DefaultPipesLoader.ID_FILE used as a view id.
        View item = app.home.getWindow().getDecorView().findViewWithTag("selections").findViewById(DefaultPipesLoader.ID_FILE);
        assertNotNull(item);
        assertNotNull(AppDriver.shownWithText(item, "$/Download/report.txt"));
        app.endTutorial();
        AppDriver.tap(app.home, item);
        AppDriver.idle(1);
        // The file opens through a chooser that wraps an ACTION_VIEW intent, typed "text/plain"
        // from the .txt name.
        Intent chooser = shadowOf(app.home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // a content uri of the app's provider, readable by the app that opens it
        assertEquals("content://" + app.home.getPackageName() + ".provider/cache/Download/report.txt", open.getDataString());
        assertEquals("text/plain", open.getType());
    }


    @Test
    public void aScriptResolvesToItsPipe() {
        Pipe ls = pipes.searchResults("ls").get(0);
        // Resolving ls's own script must return a pipe with the same id.
        Pipe resolved = pipes.getPipeByScript(ls.getScript());
        assertNotNull(resolved);
        assertEquals(ls.getId(), resolved.getId());
    }
}
