/*
 * Robolectric tests of the console password lock, driven through typed console lines. Typing lock,
 * then a password and the same password again, stores it in InternalConfigs and locks the
 * launcher; while the launcher is locked, each typed line is checked as a password. Each test
 * seeds points or a stored password in the Robolectric application before AppDriver.start, because
 * the launcher reads them while it starts. Robolectric gives each test a fresh application, so
 * seeded values do not carry over between tests.
 */
package com.ss.arison.lock;

import android.content.Intent;

import com.ss.berris.AppDriver;
import com.ss.berris.impl.BerrisPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import indi.shinado.piping.config.InternalConfigs;

import static org.junit.Assert.*;

/** The console's password lock. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    /**
     * The cast gives access to isLocked; it throws ClassCastException if Home is running another
     * kind of launcher.
     */
    private static BaseLockableTerminalLauncher lockable(AppDriver app) {
        return (BaseLockableTerminalLauncher) app.launcher();
    }

    @Test
    public void passwordSetInTheConsoleLocksAndOnlyTheRightOneUnlocks() {
        // a user with 100 points may lock the console
        new BerrisPreferences(RuntimeEnvironment.getApplication()).addPoints(100);
        AppDriver app = AppDriver.start();
        app.settle();

        // Each type call waits for the console to settle, so the prompts for the password and its
        // confirmation come in order before the next line is typed.
        app.type("lock");
        app.type("1234");
        app.type("1234");
        assertTrue(app.consoleText(), lockable(app).isLocked());
        // A fresh InternalConfigs reads the value back, which shows the password was persisted and
        // is not only held by the launcher.
        assertEquals("1234", new InternalConfigs(RuntimeEnvironment.getApplication()).getPwd());
        assertTrue(app.screenText(), app.screenText().contains("CONSOLE LOCKED"));

        // A wrong password keeps the lock, logs the failure and shows the denial banner.
        app.type("0000");
        assertTrue(app.consoleText(), app.consoleText().contains("Authentication failed"));
        assertTrue(lockable(app).isLocked());
        assertTrue(app.screenText(), app.screenText().contains("ACCESS DENIED"));

        app.type("1234");
        assertTrue(app.consoleText(), app.consoleText().contains("Authentication succeeded"));
        assertFalse(lockable(app).isLocked());
        // The right password both unlocks and removes the denial banner from the screen.
        assertFalse(app.screenText(), app.screenText().contains("ACCESS DENIED"));
    }

    @Test
    public void mismatchedConfirmationKeepsTheConsoleOpen() {
        new BerrisPreferences(RuntimeEnvironment.getApplication()).addPoints(100);
        AppDriver app = AppDriver.start();
        app.settle();

        app.type("lock");
        app.type("1234");
        app.type("4321");
        assertFalse(app.consoleText(), lockable(app).isLocked());
        // When the confirmation does not match, nothing is stored and the password stays the empty
        // string.
        assertEquals("", new InternalConfigs(RuntimeEnvironment.getApplication()).getPwd());
    }

    @Test
    public void storedPasswordLocksAtStart() {
        new BerrisPreferences(RuntimeEnvironment.getApplication()).addPoints(100);
        // The password is stored before start, so the launcher locks while starting without any
        // typed command.
        new InternalConfigs(RuntimeEnvironment.getApplication()).setPwd("1234");
        AppDriver app = AppDriver.start();
        app.settle();
        assertTrue(app.consoleText(), lockable(app).isLocked());
    }

    @Test
    public void screenTurnedOffRightAfterLeavingLocksWhenSet() {
        new BerrisPreferences(RuntimeEnvironment.getApplication()).addPoints(100);
        AppDriver app = AppDriver.start();
        app.settle();
        // Both settings are written after start, so the console begins unlocked and only the
        // screen-off path can lock it.
        new InternalConfigs(RuntimeEnvironment.getApplication()).setPwd("1234");
        new InternalConfigs(RuntimeEnvironment.getApplication()).setLockWhenOff(1);

        // Pausing first is what the user leaving Home looks like; the screen-off and screen-on
        // broadcasts each get one second of idling before the console is settled and checked.
        lockable(app).onPause();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        AppDriver.idle(1);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        AppDriver.idle(1);
        app.settle();
        assertTrue(app.consoleText(), lockable(app).isLocked());
    }

    @Test
    public void lockingWithoutPremiumOrPointsIsRefused() {
        // No points are added here, so even with a stored password the console stays open at start
        // and refuses the lock command.
        new InternalConfigs(RuntimeEnvironment.getApplication()).setPwd("1234");
        AppDriver app = AppDriver.start();
        app.settle();
        assertFalse(lockable(app).isLocked());

        app.type("lock");
        assertTrue(app.consoleText(), app.consoleText().contains("Locking needs premium, or 100 points."));
        assertFalse(lockable(app).isLocked());
    }
}
