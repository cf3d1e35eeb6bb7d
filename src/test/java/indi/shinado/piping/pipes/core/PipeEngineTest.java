package indi.shinado.piping.pipes.core;

import android.Manifest;

import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.berris.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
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

    private static boolean named(List<Pipe> results, String name) {
        for (Pipe p : results) if (name.equalsIgnoreCase(p.getDisplayName())) return true;
        return false;
    }

    @Test
    public void aRegisteredPipeIsFoundByItsNameAndItsStart() {
        assertEquals("ls", pipes.searchResults("ls").get(0).getDisplayName());
        assertTrue(named(pipes.searchResults("wif"), "wifi"));
    }

    @Test
    public void anUnknownCommandFindsNoPipeOnlyTheSavedSearchesAndTheChatOffer() {
        for (Pipe p : pipes.searchResults("qqzzxxv")) {
            if (p.getId() == DefaultPipesLoader.ID_CHAT) assertEquals("Agent@qqzzxxv", p.getDisplayName());
            else assertEquals(p.getDisplayName(), DefaultPipesLoader.ID_INSTANT_RUN, p.getId());
        }
    }

    @Test
    public void executingRunsThePipeWithItsParameters() {
        app.type("ls " + dir.getAbsolutePath() + "/nothing");
        assertTrue(app.consoleText(), app.consoleText().contains("No such file or directory"));
    }

    @Test
    public void aScriptResolvesToItsPipe() {
        Pipe ls = pipes.searchResults("ls").get(0);
        Pipe resolved = pipes.getPipeByScript(ls.getScript());
        assertNotNull(resolved);
        assertEquals(ls.getId(), resolved.getId());
    }
}
