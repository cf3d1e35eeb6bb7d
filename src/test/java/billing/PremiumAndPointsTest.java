package billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ss.berris.AppDriver;
import com.ss.berris.BillingManager;
import com.ss.berris.impl.BerrisPreferences;
import com.ss.a2is.aron.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import com.ss.resources.ViewIds;

import kotlin.Unit;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Premium purchase on a store that answers unpaid, and points earned on the points screen. */
@RunWith(RobolectricTestRunner.class)
public class PremiumAndPointsTest {

    @After
    public void tearDown() {
        FirebaseRemoteConfig.TestServer.clear();
        BillingClient.TestStore.reset();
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
}
