/*
 * Campaigns are JSON arrays put into the remote config test server under the keys for the resume
 * interstitial and the app drawer banner. The server is cleared after each test.
 * resumeWithCampaign turns on the resume ad and campaign-first flags, starts the app, and pauses
 * and resumes the home. It returns the activity the home started next, or null when none was
 * started. The app field is shared between the helpers so a test can call comeBack again after the
 * first resume.
 */
package com.ss.berris.market;

import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ss.berris.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Campaigns come from remote config; one shows when the home comes back and no ad is there. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    @After
    public void clearServer() {
        FirebaseRemoteConfig.TestServer.clear();
    }

    private AppDriver app;

    /**
     * Builds one campaign with the fixed id "c1", a title, content, call to action, an empty
     * banner and maxTries 3. The url and interval are pasted in unescaped, so url must not contain
     * quotes.
     */
    private static String campaign(String url, int interval) {
        return "[{\"id\":\"c1\",\"url\":\"" + url + "\",\"title\":\"Summer sale\",\"content\":\"Half price themes\","
                + "\"banner\":\"\",\"cta\":\"Get it\",\"interval\":" + interval + ",\"maxTries\":3}]";
    }

    private Intent resumeWithCampaign(String url, int interval) {
        FirebaseRemoteConfig.TestServer.put("adEnabledResumeArisPage", "true");
        FirebaseRemoteConfig.TestServer.put("adResumeCampaignFirst", "true");
        // The same campaign is stored under both keys, so either source can supply it.
        FirebaseRemoteConfig.TestServer.put("interstitial_on_resume", campaign(url, interval));
        FirebaseRemoteConfig.TestServer.put("campaign_app_drawer", campaign(url, interval));
        app = AppDriver.start();
        return comeBack();
    }

    /** The user leaves the home and comes back to it. */
    private Intent comeBack() {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(app.home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(app.home);
        AppDriver.idle(1);
        return shadowOf(app.home).getNextStartedActivity();
    }

    @Test
    public void campaignInRemoteConfigShowsWhenTheResumeAdFillsNothing() {
        Intent next = resumeWithCampaign("https://example.com/sale", 0);
        assertEquals(InterstitialCampaignActivity.class.getName(), next.getComponent().getClassName());
        InterstitialCampaignActivity screen = Robolectric.buildActivity(InterstitialCampaignActivity.class, next).setup().get();
        StringBuilder shown = new StringBuilder();
        // Only the title and content views are read, each followed by a newline, giving "Summer
        // sale\nHalf price themes\n".
        for (int id : new int[]{com.ss.a2is.aron.R.id.campaign_title, com.ss.a2is.aron.R.id.campaign_content}) {
            shown.append(((android.widget.TextView) screen.findViewById(id)).getText()).append('\n');
        }
        assertEquals("Summer sale\nHalf price themes\n", shown.toString());
    }

    @Test
    public void drawerShowsTheCampaignBannerWhenItsAdFillsNothing() {
        // This key feeds the drawer's banner. Typing "app drawer" then opens the drawer so
        // drawer_banner can be read.
        FirebaseRemoteConfig.TestServer.put("campaign_vip_failed2", campaign("https://example.com/sale", 0));
        app = AppDriver.start();
        app.type("app drawer");
        assertTrue(AppDriver.text(app.home.findViewById(com.ss.a2is.aron.R.id.drawer_banner)).contains("Summer sale"));
    }

    @Test
    public void campaignPointingAtThisAppIsNotShown() {
        // The url points at this app's own store page. Passing means either nothing was started or
        // something other than the campaign screen was.
        Intent next = resumeWithCampaign("https://play.google.com/store/apps/details?id=com.ss.a2is.aron", 0);
        assertTrue(next == null || !InterstitialCampaignActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void shownCampaignWaitsItsIntervalBeforeShowingAgain() {
        // With a 60 interval, the campaign screen is built once so the campaign has been shown. An
        // immediate second leave-and-return must then start nothing, while interval 0 tests show
        // it at once.
        Intent first = resumeWithCampaign("https://example.com/sale", 60);
        assertEquals(InterstitialCampaignActivity.class.getName(), first.getComponent().getClassName());
        Robolectric.buildActivity(InterstitialCampaignActivity.class, first).setup();
        assertNull(comeBack());
    }
}
