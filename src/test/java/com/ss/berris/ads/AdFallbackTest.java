package com.ss.berris.ads;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ss.berris.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The ad network fills nothing: each ad place falls back to what the app shows without an ad. */
@RunWith(RobolectricTestRunner.class)
public class AdFallbackTest {

    private static final String CAMPAIGN = "[{\"id\":\"quit1\",\"url\":\"https://example.com/sale\",\"title\":\"Summer sale\","
            + "\"content\":\"Half price themes\",\"banner\":\"\",\"cta\":\"Get it\",\"interval\":0,\"maxTries\":3}]";

    @After
    public void clearServer() {
        FirebaseRemoteConfig.TestServer.clear();
    }

    @Test
    public void exitDialogShowsTheCampaignBannerInPlaceOfTheAd() throws Exception {
        FirebaseRemoteConfig.TestServer.put("always_display_ad_on_earning_pts", "true");
        FirebaseRemoteConfig.TestServer.put("adEnabledExitBanner2", "true");
        FirebaseRemoteConfig.TestServer.put("campaign_config", CAMPAIGN);
        anotherLauncherIsTheHome();
        AppDriver app = AppDriver.start();
        pressBack(app);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        String text = text(exit.getWindow().getDecorView());
        assertTrue(text, text.contains("Summer sale"));
        assertFalse(app.home.isFinishing());
    }

    @Test
    public void backWithoutTheQuitDialogLeavesAtOnce() throws Exception {
        anotherLauncherIsTheHome();
        AppDriver app = AppDriver.start();
        pressBack(app);
        assertTrue(app.home.isFinishing());
    }

    @Test
    public void feedAdThatFillsNothingLeavesTheConsoleAsItIs() {
        FirebaseRemoteConfig.TestServer.put("on_enter_ad_enabled2", "true");
        FirebaseRemoteConfig.TestServer.put("on_enter_to_ad", "1");
        AppDriver app = AppDriver.start();
        int before = FirebaseAnalytics.getInstance(app.home).getLoggedEvents().size();
        app.type("wifi");
        boolean failed = false;
        java.util.List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(app.home).getLoggedEvents();
        for (FirebaseAnalytics.Event e : events.subList(before, events.size())) {
            failed |= e.name.startsWith("AllAdPass") && e.name.endsWith("no fill");
        }
        assertTrue(failed);
        assertTrue(app.consoleText(), app.consoleText().toLowerCase().contains("wifi"));
    }

    /** The phone's own launcher is the default home: this app was opened from the app list. */
    private static void anotherLauncherIsTheHome() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName other = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        shadowOf(pm).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.setPriority(100);
        shadowOf(pm).addIntentFilterForActivity(other, filter);
    }

    /** Back as the user presses it: the first closes the console's keyboard, the next leaves. */
    private static void pressBack(AppDriver app) {
        for (int i = 0; i < 2; i++) {
            app.home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            AppDriver.idle(1);
        }
    }

    private static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
