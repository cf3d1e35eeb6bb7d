package com.ss.berris;

import com.ss.terminal.A3isTerminalHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The app starts from SplashActivity and Home shows the terminal console. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    @Test
    public void splashOpensHomeWithTheConsole() {
        AppDriver app = AppDriver.start();
        assertTrue(app.launcher() instanceof A3isTerminalHome);
        assertNotNull(app.home.getWindow().getDecorView().findViewWithTag("displayView"));
        assertNotNull(app.home.getWindow().getDecorView().findViewWithTag("input"));
        assertTrue(app.consoleText(), app.consoleText().contains("Version 1.0"));
    }
}
