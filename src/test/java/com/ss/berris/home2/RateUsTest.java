/*
 * These tests cover two rate-us prompts. Before each test, the remote config test server caps the
 * free-method and set-home offers at zero, which leaves rate us as the unlock offer for a locked
 * widget. The server is cleared after each test. Rate to remove ads appears once three themes were
 * applied through InternalConfigs before start. Its OK button opens the store page, sets premium
 * secondary, and on the next resume shows "Ads are removed" exactly once. On a locked widget, OK
 * unlocks the first slot and "later" leaves it locked.
 */
package com.ss.berris.home2;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ss.a2is.aron.R;
import com.ss.arison.AppResources;
import com.ss.arison.plugins.PluginSettings;
import com.ss.berris.AppDriver;
import com.ss.berris.impl.BerrisPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import indi.shinado.piping.config.InternalConfigs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Rate us (a locked widget's unlock offer) and rate to remove ads (after a few applied themes). */
@RunWith(RobolectricTestRunner.class)
public class RateUsTest {

    @Before
    public void rateUsIsTheUnlockOfferLeft() {
        FirebaseRemoteConfig.TestServer.put("show_free_method_max2", "0");
        FirebaseRemoteConfig.TestServer.put("show_set_home_max2", "0");
    }

    @After
    public void clearServer() {
        FirebaseRemoteConfig.TestServer.clear();
    }

    @Test
    public void rateToRemoveAdsAfterThreeThemesOpensTheStorePageAndRemovesTheAds() {
        InternalConfigs configs = new InternalConfigs(RuntimeEnvironment.getApplication());
        // Three applyTheme calls are made before the app starts. The next test shows that two are
        // not enough to trigger the prompt.
        for (int i = 0; i < 3; i++) configs.applyTheme();
        AppDriver app = AppDriver.start();
        // The prompt appears during start, so it is already the latest dialog without any user
        // action.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertTrue(text(rate.getWindow().getDecorView()), text(rate.getWindow().getDecorView()).contains("the ads are gone"));

        rate.findViewById(R.id.btn_ok).performClick();
        assertStorePageOpened(app);
        // Premium secondary is already set by the click, before the user comes back.
        assertTrue(new BerrisPreferences(app.home).isPremiumSecondary());
        comeBack(app);
        Dialog removed = ShadowDialog.getLatestDialog();
        assertTrue(removed.isShowing());
        assertTrue(text(removed.getWindow().getDecorView()).contains("Ads are removed"));
        // asked once only
        removed.dismiss();
        // After dismissing, another pause/resume must show no new dialog, so the latest dialog is
        // still that same object.
        comeBack(app);
        assertSame(removed, ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateToRemoveAdsWaitsForTheThirdAppliedTheme() {
        InternalConfigs configs = new InternalConfigs(RuntimeEnvironment.getApplication());
        configs.applyTheme();
        configs.applyTheme();
        AppDriver app = AppDriver.start();
        // Every dialog shown during start is checked, not just the latest one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(text(d.getWindow().getDecorView()).contains("the ads are gone"));
        }
    }

    @Test
    public void rateUsFromALockedWidgetOpensTheStorePageAndUnlocksIt() {
        AppDriver app = AppDriver.start();
        View lock = lockedWidget(app);
        Dialog rate = offerToUnlock(app, lock);
        rate.findViewById(R.id.btn_ok).performClick();
        assertStorePageOpened(app);
        AppDriver.idle(1);
        assertEquals(View.GONE, lock.getVisibility());
        // Slot 1 returns -1 while the widget stays locked, as the next test asserts. Any other
        // value means the OK click assigned the slot.
        assertNotEquals(-1, new PluginSettings(app.home).getSlot(1));
    }

    @Test
    public void rateUsLaterLeavesTheWidgetLocked() {
        AppDriver app = AppDriver.start();
        View lock = lockedWidget(app);
        offerToUnlock(app, lock).findViewById(R.id.btn_dismiss).performClick();
        AppDriver.idle(1);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(-1, new PluginSettings(app.home).getSlot(1));
    }

    /** The lock over the first widget slot; the free-method and set-home offers are used up, so rate us comes next. */
    private static View lockedWidget(AppDriver app) {
        // Child 0 of the plugins container is the first widget slot, and its view_lock_area is the
        // lock overlay.
        ViewGroup slots = app.home.findViewById(AppResources.IdRes.plugins);
        return slots.getChildAt(0).findViewById(AppResources.IdRes.view_lock_area);
    }

    private static Dialog offerToUnlock(AppDriver app, View lock) {
        // The tutorial is ended first, then the lock's text_area is tapped. The dialog that
        // follows must be the rate-us offer.
        app.endTutorial();
        AppDriver.tap(app.home, lock.findViewById(AppResources.IdRes.text_area));
        AppDriver.idle(1);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(text(rate.getWindow().getDecorView()), text(rate.getWindow().getDecorView()).contains("please rate it"));
        return rate;
    }

    private static void assertStorePageOpened(AppDriver app) {
        Intent store = shadowOf(app.home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the prefix is checked, so the store address may carry extra query parameters after
        // this app's package name.
        assertTrue(store.getDataString(), store.getDataString().startsWith(
                "https://play.google.com/store/apps/details?id=" + app.home.getPackageName()));
    }

    /** The user leaves the home and comes back to it. */
    private static void comeBack(AppDriver app) {
        // Calls pause then resume on the instrumentation without a stop, then runs the looper one
        // step so resume-time dialogs appear.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(app.home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(app.home);
        AppDriver.idle(1);
    }

    /**
     * Walks the view tree depth-first and adds each TextView's text followed by a newline. It
     * returns an empty string when the tree holds no TextView.
     */
    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
