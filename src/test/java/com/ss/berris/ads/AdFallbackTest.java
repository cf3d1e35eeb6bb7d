/*
 * Tests the app when the ad network fills nothing. Most tests put remote config keys on the static
 * test server before the app starts, drive the home through AppDriver, and check what is shown,
 * what is finished or what analytics logs in place of an ad. One test reads per-place ad ids and
 * switches back through AdSettings with no app started. The server's keys are cleared after each
 * test, so every test starts from the defaults.
 */
package com.ss.berris.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ss.berris.AppDriver;
import com.ss.berris.impl.AppUtils;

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

    /**
     * One campaign, whose title the exit dialog is expected to show; its interval of 0 and
     * maxTries of 3 go to the app as they stand.
     */
    private static final String CAMPAIGN = "[{\"id\":\"quit1\",\"url\":\"https://example.com/sale\",\"title\":\"Summer sale\","
            + "\"content\":\"Half price themes\",\"banner\":\"\",\"cta\":\"Get it\",\"interval\":0,\"maxTries\":3}]";

    /**
     * TestServer is static and outlives a test: without this clear, one test's switches and
     * thresholds would reach the tests that run after it.
     */
    @After
    public void clearServer() {
        FirebaseRemoteConfig.TestServer.clear();
    }

    /**
     * Another launcher is the home, so back alone would finish the activity (see the next tests);
     * the exit banner switch makes back open a dialog instead, and with no ad filled the dialog
     * carries the campaign's text.
     */
    @Test
    public void exitDialogShowsTheCampaignBannerInPlaceOfTheAd() throws Exception {
        FirebaseRemoteConfig.TestServer.put("always_display_ad_on_earning_pts", "true");
        FirebaseRemoteConfig.TestServer.put("adEnabledExitBanner2", "true");
        FirebaseRemoteConfig.TestServer.put("campaign_config", CAMPAIGN);
        AppDriver.anotherLauncherIsTheHome();
        AppDriver app = AppDriver.start();
        app.pressBack();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        String text = AppDriver.text(exit.getWindow().getDecorView());
        assertTrue(text, text.contains("Summer sale"));
        assertFalse(app.home.isFinishing());
    }

    /**
     * Ad id keys carry the build's channel as a suffix, so the test builds them from
     * AppUtils.getChannel rather than fixing them.
     */
    @Test
    public void eachAdPlaceReadsItsOwnIdAndSwitchFromTheServer() {
        Context context = RuntimeEnvironment.getApplication();
        String channel = AppUtils.getChannel(context);
        FirebaseRemoteConfig.TestServer.put("adIdHomeBanner_" + channel, "home-banner-unit");
        FirebaseRemoteConfig.TestServer.put("adIdRewardInterstitial_" + channel, "reward-interstitial-unit");
        FirebaseRemoteConfig.TestServer.put("adIdRewardVideo2_" + channel, "reward-video-unit");
        FirebaseRemoteConfig.TestServer.put("adEnabledResumeArisPage", "true");
        FirebaseRemoteConfig.TestServer.put("adEnabledAppDrawer", "true");
        // Values put on the server are read only once fetched and activated, so both calls come
        // before the asserts.
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activateFetched();
        assertEquals("home-banner-unit", AdSettings.getAdId(context, AdSettings.homeBannerType));
        assertEquals("reward-interstitial-unit", AdSettings.getAdId(context, AdSettings.rewardInterstitialType));
        assertEquals("reward-video-unit", AdSettings.getAdId(context, AdSettings.rewardVideoType));
        assertTrue(AdSettings.isEnabled(AdSettings.arisPageType));
        assertTrue(AdSettings.isEnabled(AdSettings.appDrawerType));
    }

    /**
     * With no exit switch on the server, back finishes the home at once and no dialog is shown.
     */
    @Test
    public void backWithoutTheQuitDialogLeavesAtOnce() throws Exception {
        AppDriver.anotherLauncherIsTheHome();
        AppDriver app = AppDriver.start();
        app.pressBack();
        assertTrue(app.home.isFinishing());
    }

    /**
     * Thresholds of 1 make the first console entry and the first resume each ask for a feed ad;
     * with nothing filled, the failure shows only as a logged event.
     */
    @Test
    public void feedAdThatFillsNothingLeavesTheConsoleAsItIs() {
        FirebaseRemoteConfig.TestServer.put("on_enter_ad_enabled2", "true");
        FirebaseRemoteConfig.TestServer.put("on_enter_to_ad", "1");
        FirebaseRemoteConfig.TestServer.put("notification_ad_enabled2", "true");
        FirebaseRemoteConfig.TestServer.put("notification_to_ad", "1");
        // fetched and activated on an earlier run: the launcher reads its thresholds when it is made
        FirebaseRemoteConfig.getInstance().fetch(0);
        FirebaseRemoteConfig.getInstance().activateFetched();
        AppDriver app = AppDriver.start();
        // The log only grows, so its size here marks where the events of typing start; the same is
        // done with back before the resume.
        int before = FirebaseAnalytics.getInstance(app.home).getLoggedEvents().size();
        app.type("wifi");
        boolean failed = false;
        java.util.List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(app.home).getLoggedEvents();
        // One matching event is enough: failed stays true once any event name starts with
        // AllAdPass and ends with no fill.
        for (FirebaseAnalytics.Event e : events.subList(before, events.size())) {
            failed |= e.name.startsWith("AllAdPass") && e.name.endsWith("no fill");
        }
        assertTrue(failed);
        assertTrue(app.consoleText(), app.consoleText().toLowerCase().contains("wifi"));

        // back on the home: with a resume threshold of 1 the resume feed ad is asked for
        int back = FirebaseAnalytics.getInstance(app.home).getLoggedEvents().size();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(app.home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(app.home);
        AppDriver.idle(1);
        events = FirebaseAnalytics.getInstance(app.home).getLoggedEvents();
        assertTrue(events.toString(), events.subList(back, events.size()).toString().contains("AllAdPass_unknow_trigger"));
    }



}
