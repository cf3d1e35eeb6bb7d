/*
 * Checks the first start. AppDriver.start runs with System.err captured into a buffer, and the
 * test then asserts that no JSONException was printed, that the launcher is an A3isTerminalHome,
 * and that the console's display and input views exist and show the version line.
 */
package com.ss.berris;

import com.ss.terminal.A3isTerminalHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.*;

/** The app starts from SplashActivity and Home shows the terminal console. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    @Test
    public void splashOpensHomeWithTheConsole() {
        // the start's error output, where a remote-config default the code cannot parse shows its JSONException
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true));
        AppDriver app;
        try {
            app = AppDriver.start();
        } finally {
            // Restored in finally so that a failing start cannot leave later tests writing into
            // the buffer.
            System.setErr(stderr);
        }
        assertFalse(err.toString().contains("JSONException"));
        assertTrue(app.launcher() instanceof A3isTerminalHome);
        assertNotNull(app.home.getWindow().getDecorView().findViewWithTag("displayView"));
        assertNotNull(app.home.getWindow().getDecorView().findViewWithTag("input"));
        assertTrue(app.consoleText(), app.consoleText().contains("Version 1.0"));
    }
}
