package billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.ss.arison.AppResources;
import com.ss.berris.terminal.TerminalActivity;
import indi.shinado.piping.config.InternalConfigs;
import galvinex.com.news.ads.RewardedAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ss.berris.AppDriver;
import com.ss.berris.BillingManager;
import com.ss.berris.impl.BerrisPreferences;
import com.ss.a2is.aron.R;
import indi.shinado.piping.account.UserInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import com.ss.resources.ViewIds;

import kotlin.Unit;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Premium purchase on a store that answers unpaid, and points earned on the points screen: with a
 * rewarded video the test has the ad network fill, the points are kept and open what they unlock.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumAndPointsTest {

    @After
    public void tearDown() {
        FirebaseRemoteConfig.TestServer.clear();
        BillingClient.TestStore.reset();
        RewardedAd.TestNetwork.reset();
    }

    @Test
    public void purchaseAttemptOnTheUnpaidStoreEndsWithoutPremium() {
        // the remote config that sends a locked feature to the premium offer rather than to the points screen
        FirebaseRemoteConfig.TestServer.put("minsToWatchRewardVideo", "1");
        AppDriver app = AppDriver.start();
        List<BillingManager.PurchaseState> states = new ArrayList<>();
        app.home.checkPurchase(false, "widget", s -> { states.add(s); return Unit.INSTANCE; });
        AppDriver.idle(1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PremiumDialog);
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.btn_go_premium).performClick();
        AppDriver.idle(1);
        // the progress shown while the store answers is gone; the offer stays
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_cancel).performClick();
        AppDriver.idle(1);
        assertEquals(Collections.singletonList(BillingManager.PurchaseState.PURCHASE_FAILED), states);
        assertFalse(new BerrisPreferences(app.home).isPremiumUser());
    }

    @Test
    public void pointsScreenEarnsNothingWithoutAnAdAndOffersTheWheel() {
        AppDriver app = AppDriver.start();
        app.home.checkPurchase(false, "widget", s -> Unit.INSTANCE);
        Intent started = shadowOf(app.home).getNextStartedActivity();
        assertEquals(EarnPointActivity.class.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(EarnPointActivity.class, started).setup().get();
        AppDriver.idle(1);

        screen.findViewById(ViewIds.Id.btn_earn_points).performClick();
        AppDriver.idle(3);
        // the ad network fills no video: nothing is earned
        assertEquals(screen.getString(R.string.fail_to_load_video), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new BerrisPreferences(screen).getPoints());

        // leaving below the top level offers the lucky wheel first
        screen.onBackPressed();
        AppDriver.idle(1);
        Dialog wheel = ShadowDialog.getLatestDialog();
        assertTrue(wheel.isShowing());
        assertNotNull(wheel.findViewById(R.id.luckyWheel));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void filledVideoOnThePointsScreenEarnsPointsThatAreKeptAndUnlockTheTextColour() {
        // 10 points the user earned before (text colour opens at 20), and a remote config that asks
        // no wait since that last video
        new BerrisPreferences(RuntimeEnvironment.getApplication()).addPoints(10);
        FirebaseRemoteConfig.TestServer.put("minsToWatchRewardVideo", "0");
        RewardedAd.TestNetwork.fill(true);
        AppDriver app = AppDriver.start();
        app.type("config");
        ActivityController<TerminalActivity> settings =
                Robolectric.buildActivity(TerminalActivity.class, shadowOf(app.home).getNextStartedActivity()).setup();
        AppDriver.idle(1);
        RecyclerView list = AppDriver.find(settings.get().getWindow().getDecorView(), RecyclerView.class);
        AppDriver.rowTitled(list, "Text colour").performClick();
        AppDriver.idle(1);
        Dialog free = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(free), free instanceof FreeMethodDialog);
        free.findViewById(R.id.btn_ok).performClick();
        Intent points = shadowOf(settings.get()).getNextStartedActivity();
        settings.pause().stop();
        ActivityController<EarnPointActivity> screen = Robolectric.buildActivity(EarnPointActivity.class, points).setup();
        AppDriver.idle(1);

        // the first visit explains the screen; its Go plays a video, which the network fills
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_go).performClick();
        BerrisPreferences prefs = new BerrisPreferences(screen.get());
        framesUntil(() -> prefs.getPoints() > 10);
        assertEquals(20, prefs.getPoints());
        // 20 points are short of the goal (100 by default): when the count has run, no dialog says it is reached
        View counting = screen.get().findViewById(ViewIds.Id.number_animation_group);
        framesUntil(() -> counting.getVisibility() == View.GONE);
        for (Dialog d : ShadowDialog.getShownDialogs()) assertNull(AppDriver.withText(d.getWindow().getDecorView(), "You reached the points goal"));

        screen.pause().stop().destroy();
        settings.restart().start().resume();
        AppDriver.idle(1);
        AppDriver.rowTitled(list, "Text colour").performClick();
        AppDriver.idle(1);
        // unlocked now: the row asks which of the theme's colours to pick, with no earn offer
        Dialog colours = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(colours), colours instanceof AlertDialog && colours.isShowing());
        assertTrue(((AlertDialog) colours).getListView().getCount() > 0);
    }

    @Test
    public void wheelSpinWithAFilledVideoGivesItsPrizeAndTheNextVideoMustWait() {
        RewardedAd.TestNetwork.fill(true);
        AppDriver app = AppDriver.start();
        // the go-premium button of a slot's plugin picker opens the points screen
        ViewGroup slots = app.home.findViewById(AppResources.IdRes.plugins);
        app.endTutorial();
        AppDriver.tap(app.home, slots.getChildAt(0).findViewById(AppResources.IdRes.btn_config));
        AppDriver.idle(1);
        ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes.btn_go_premium).performClick();
        Activity screen = Robolectric.buildActivity(EarnPointActivity.class, shadowOf(app.home).getNextStartedActivity()).setup().get();
        AppDriver.idle(1);
        screen.onBackPressed();
        AppDriver.idle(1);
        Dialog wheel = ShadowDialog.getLatestDialog();
        assertNotNull(wheel.findViewById(R.id.luckyWheel));

        wheel.findViewById(R.id.btn_go).performClick();
        framesUntil(() -> !wheel.isShowing());
        int prize = new BerrisPreferences(screen).getPoints();
        assertTrue("prize " + prize, java.util.Arrays.asList(10, 15, 25, 50).contains(prize));
        assertFalse(wheel.isShowing());

        // a video was just watched: the next must wait (30 minutes by default) and earns nothing
        screen.findViewById(ViewIds.Id.btn_earn_points).performClick();
        AppDriver.idle(1);
        Dialog later = ShadowDialog.getLatestDialog();
        assertTrue(later.isShowing());
        assertNotNull(later.findViewById(R.id.text_time_left));
        assertEquals(prize, new BerrisPreferences(screen).getPoints());
    }

    @Test
    public void filledVideoOfALockedKeyboardStyleLetsTheStyleApply() {
        RewardedAd.TestNetwork.fill(true);
        AppDriver app = AppDriver.start();
        app.showKeyboard();
        View styleKey = AppDriver.withText(app.home.getWindow().getDecorView().findViewWithTag("inputAnchor"), "\u2328");
        styleKey.performClick();
        AppDriver.idle(1);
        Dialog picker = ShadowDialog.getLatestDialog();
        AppDriver.tapItem(picker.findViewById(R.id.recyclerView), 1);
        Dialog earn = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(earn), earn instanceof EarnPointDialog);

        earn.findViewById(R.id.btn_earn_points).performClick();
        TextView button = earn.findViewById(R.id.button_ctv);
        framesUntil(() -> button.getText().toString().equals(app.home.getString(R.string.apply)));
        // the video was watched: the button now reads Apply
        assertEquals(app.home.getString(R.string.apply), ((TextView) earn.findViewById(R.id.button_ctv)).getText().toString());
        assertTrue(earn.findViewById(R.id.btn_earn_points).isEnabled());
        earn.findViewById(R.id.btn_earn_points).performClick();
        AppDriver.idle(1);
        assertFalse(earn.isShowing());
        assertFalse(picker.isShowing());
        assertEquals(2, new InternalConfigs(app.home).getKeyboardStyle());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Frames come as the clock moves, and a view that changes waits for the next frame: moves the
     * clock on, a second at a time, until the condition holds (at most a minute).
     */
    private static void framesUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 60 && !done.getAsBoolean(); i++) AppDriver.idle(1);
        AppDriver.idle(1);
    }




    /** Another app of the family, as the user's points text sees it. */
    private static Context familyApp(String packageName) {
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }

    @Test
    public void pointsThisAppPutsKeepThePlainNumberOfTheOtherApps() {
        Context app = RuntimeEnvironment.getApplication();
        UserInfo user = new UserInfo();
        // points stored before they were kept per app count for every app
        user.points = "120";
        user.putPoints(app, 30);
        assertEquals(30, user.getPoints(app));
        assertEquals(120, user.getPoints(familyApp("com.family.other")));
        // a second app puts its own: the first keeps its pair, a third still has the plain number
        user.putPoints(familyApp("com.family.other"), 50);
        assertEquals(30, user.getPoints(app));
        assertEquals(50, user.getPoints(familyApp("com.family.other")));
        assertEquals(120, user.getPoints(familyApp("com.family.third")));
    }
}
