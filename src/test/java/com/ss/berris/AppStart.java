/*
 * Runs the app under Robolectric from the command line. It types each trimmed, non-blank entry of
 * the semicolon-separated input property into the console, prints the console text and writes a
 * picture of the screen to target/screen.png.
 */
package com.ss.berris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command (no test: the test command does not run it):
 * mvn -B test -Dtest=AppStart -Dinput="wifi;memory"
 * starts the app under Robolectric, types each line of -Dinput into the home console followed by Enter,
 * prints the console's visible text and saves a picture of the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver app = AppDriver.start();
        String input = System.getProperty("input", "");
        for (String line : input.split(";")) {
            // Doubled or trailing semicolons give blank entries, which are skipped rather than
            // typed as a bare Enter.
            if (!line.trim().isEmpty()) app.type(line.trim());
        }
        System.out.println("----- screen -----");
        System.out.println(app.screenText());
        File png = new File("target/screen.png");
        app.savePicture(png);
        System.out.println("picture: " + png.getAbsolutePath());
    }
}
