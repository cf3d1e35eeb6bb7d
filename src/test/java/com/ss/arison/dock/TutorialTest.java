/*
 * Robolectric tests that walk a new user through the first run and the set-default-home request
 * using AppDriver. The tutorial's spotlight overlay is found among the decor view's children by
 * its simple class name, and each tap on it should move to the next tip until no overlay is left.
 * The home test drains the activities started at launch, calls goSetDefaultHomeApp, checks that
 * the hint activity starts before the home chooser intent, and expects the callback to get true
 * once the launcher resumes.
 */
package com.ss.arison.dock;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ss.berris.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import indi.shinado.piping.bridge.ITutorial;
import kotlin.Unit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The first-run tutorial overlays and the set-default-home hint. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /**
     * Scans only the direct children of Home's decor view, so a SpotlightView nested deeper is not
     * found; null means no overlay is attached.
     */
    private static View overlay(AppDriver app) {
        ViewGroup decor = (ViewGroup) app.home.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i).getClass().getSimpleName().equals("SpotlightView")) return decor.getChildAt(i);
        }
        return null;
    }

    /**
     * Both events share one down time and come 50 ms apart, so the view sees a complete tap at
     * (10, 10); the two-second idle lets the tutorial post its next step.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        AppDriver.idle(2);
    }

    @Test
    public void firstRunShowsTheResultsTipThenTheKeyboardTipThenEnds() {
        AppDriver app = AppDriver.start();
        app.settle();
        assertNotNull(overlay(app));
        assertTrue(app.screenText(), app.screenText().contains("Tap a result to run it."));

        // The overlay is looked up again after each tap because the tutorial may have replaced the
        // view.
        tap(overlay(app));
        assertNotNull(overlay(app));
        assertTrue(app.screenText(), app.screenText().contains("Keyboard"));

        tap(overlay(app));
        assertNull(overlay(app));
    }

    @Test
    public void settingTheDefaultHomeShowsTheHintAndReportsTheChoice() {
        AppDriver app = AppDriver.start();
        app.settle();
        while (shadowOf(app.home).getNextStartedActivity() != null) ;
        // A one-element array lets the lambda store the result; null means the callback has not
        // run yet.
        final Boolean[] chosen = {null};
        ((ITutorial) app.launcher()).goSetDefaultHomeApp("test", ok -> {
            chosen[0] = ok;
            // The callback is a Kotlin function type returning Unit, so the Java lambda has to
            // return Unit.INSTANCE.
            return Unit.INSTANCE;
        });
        // the hint comes over the system's choice of home app
        Intent hint = shadowOf(app.home).getNextStartedActivity();
        assertEquals(SetHomeHintActivity.class.getName(), hint.getComponent().getClassName());
        Intent home = shadowOf(app.home).getNextStartedActivity();
        assertTrue(String.valueOf(home), home.hasCategory(Intent.CATEGORY_HOME));

        // The activity is built from the exact intent that was started, so it gets whatever extras
        // the launcher put on it.
        SetHomeHintActivity shown = Robolectric.buildActivity(SetHomeHintActivity.class, hint).setup().get();
        shown.findViewById(com.ss.arison.AppResources.IdRes.root).performClick();
        assertTrue(shown.isFinishing());

        // back on the home screen, which the device now opens as its home
        ((BaseDockLauncher) app.launcher()).onResume();
        AppDriver.idle(1);
        // The callback must already have run with true once the launcher is resumed and the looper
        // is idled for one second.
        assertEquals(Boolean.TRUE, chosen[0]);
    }
}
