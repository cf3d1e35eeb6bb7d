/*
 * Drives the app through AppDriver under Robolectric to open each earn or free-unlock dialog,
 * press its buttons, and check toasts, dialog state and stored settings afterwards. The ad network
 * is not set to fill in this class, so every ad request fails. BillingClient.TestStore is reset
 * before each test and FirebaseRemoteConfig.TestServer is cleared after it, so a test may put
 * remote config values that no later test sees. AppDriver.idle lets posted work and delayed UI run
 * between a click and its assertions.
 */
package billing;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ss.a2is.aron.R;
import com.ss.arison.AppResources;
import com.ss.arison.plugins.PluginInfo;
import com.ss.arison.plugins.PluginRepository;
import com.ss.arison.plugins.PluginSettings;
import com.ss.berris.AppDriver;
import com.ss.berris.impl.BerrisPreferences;
import com.ss.berris.terminal.TerminalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import fcm.FcmPayload;
import fcm.MessagingService;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dialogs that offer a locked thing for a video or for free: the earn dialog of a keyboard style
 * and of a plugin kind, the apply-for-free dialog that follows a refused one, the unlock dialog a
 * push opens and the free-method dialog of the settings. The ad network fills
 * nothing, so each says so and the thing stays locked.
 */
@RunWith(RobolectricTestRunner.class)
public class EarnAndFreeDialogsTest {

    /**
     * Starts each test with an empty store, so no earlier purchase can unlock what these tests
     * expect to be locked.
     */
    @Before
    public void emptyStore() {
        BillingClient.TestStore.reset();
    }

    @After
    public void clearRemoteConfig() {
        FirebaseRemoteConfig.TestServer.clear();
    }

    @Test
    public void keyboardStyleVideoFindsNoAdAndCancelKeepsTheKeyboard() {
        AppDriver app = AppDriver.start();
        app.showKeyboard();
        String before = app.keys();
        // The style key is found by its ⌨ text among the views under the one tagged inputAnchor.
        View styleKey = AppDriver.withText(app.home.getWindow().getDecorView().findViewWithTag("inputAnchor"), "⌨");
        styleKey.performClick();
        AppDriver.idle(1);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Position 1 of the picker is a style that needs unlocking, as the next assertion checks.
        AppDriver.tapItem(picker.findViewById(R.id.recyclerView), 1);
        Dialog earn = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(earn), earn instanceof EarnPointDialog);

        earn.findViewById(R.id.btn_earn_points).performClick();
        // The button is disabled while the video loads and is enabled again after the failure, so
        // the user can retry.
        assertFalse(earn.findViewById(R.id.btn_earn_points).isEnabled());
        AppDriver.idle(1);
        // A failed rewarded video shows fail_to_load_video, and the earn dialog stays open.
        assertEquals(app.home.getString(R.string.fail_to_load_video), ShadowToast.getTextOfLatestToast());
        assertTrue(earn.isShowing());
        assertTrue(earn.findViewById(R.id.btn_earn_points).isEnabled());

        // Go premium opens the offer; on the unpaid store it is only closed again
        earn.findViewById(R.id.btn_go_premium).performClick();
        AppDriver.idle(1);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(offer), offer instanceof PremiumDialog);
        offer.findViewById(R.id.btn_cancel).performClick();
        AppDriver.idle(1);
        assertTrue(earn.isShowing());

        earn.findViewById(R.id.btn_cancel).performClick();
        AppDriver.idle(1);
        assertFalse(earn.isShowing());
        // a style is never offered for free: no apply-for-free dialog follows, the picker stays
        assertFalse(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof ApplyForFreeDialog);
        assertTrue(picker.isShowing());
        // The keys drawn before and after are the same, so no style was applied.
        assertEquals(before, app.keys());
    }

    @Test
    public void refusedPluginKindOffersApplyForFreeWhoseAdFillsNothing() {
        AppDriver app = AppDriver.start();
        // The plugin slots are the children of the plugins view.
        ViewGroup slots = app.home.findViewById(AppResources.IdRes.plugins);
        app.endTutorial();
        AppDriver.tap(app.home, slots.getChildAt(0).findViewById(AppResources.IdRes.btn_config));
        AppDriver.idle(1);
        // positionOf turns plugin kind id 25 into its row in the picker, so the test does not
        // depend on list order.
        AppDriver.tapItem(ShadowDialog.getLatestDialog().findViewById(AppResources.IdRes.recyclerView), positionOf(25));
        Dialog earn = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(earn), earn instanceof EarnPointDialog);

        // Unlike a keyboard style, cancelling the earn dialog of a plugin kind is followed by the
        // apply-for-free dialog.
        earn.findViewById(R.id.btn_cancel).performClick();
        AppDriver.idle(1);
        Dialog free = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(free), free instanceof ApplyForFreeDialog);
        assertTrue(free.isShowing());
        assertNotNull(free.findViewById(R.id.plugin1));

        free.findViewById(R.id.btn_earn_points).performClick();
        AppDriver.idle(1);
        // This dialog's ad failure reports the generic failed string, not fail_to_load_video.
        assertEquals(app.home.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        assertTrue(free.isShowing());
        assertTrue(free.findViewById(R.id.btn_earn_points).isEnabled());

        free.findViewById(R.id.btn_cancel).performClick();
        AppDriver.idle(1);
        assertFalse(free.isShowing());
        // The refused kind leaves slot 1 of PluginSettings at -1.
        assertEquals(-1, new PluginSettings(app.home).getSlot(1));
    }

    @Test
    public void lockedSlotWithTheFreeWaysUsedUpOffersTheVideoAndStaysLocked() {
        // the remote config that offers the free ways (free method, set as home, rate us) no more
        FirebaseRemoteConfig.TestServer.put("show_free_method_max2", "0");
        FirebaseRemoteConfig.TestServer.put("show_set_home_max2", "0");
        FirebaseRemoteConfig.TestServer.put("show_rate_us_max2", "0");
        // The values are put before AppDriver.start so the started app reads them.
        AppDriver app = AppDriver.start();
        ViewGroup slots = app.home.findViewById(AppResources.IdRes.plugins);
        // The lock overlay is kept in a variable so the end of the test can check that it is still
        // visible.
        View lock = slots.getChildAt(0).findViewById(AppResources.IdRes.view_lock_area);
        app.endTutorial();
        AppDriver.tap(app.home, lock.findViewById(AppResources.IdRes.text_area));
        AppDriver.idle(1);
        Dialog earn = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(earn), earn instanceof EarnPointDialog);
        String hint = ((TextView) earn.findViewById(R.id.hint_tv)).getText().toString();
        // With the free ways used up, the earn dialog's hint carries the redeem code from
        // ProductSkus.
        assertTrue(hint, hint.contains(ProductSkus.getRedeemCode()));

        // this one plays an interstitial, which the ad network does not fill either
        earn.findViewById(R.id.btn_earn_points).performClick();
        AppDriver.idle(1);
        // The interstitial's failure also reports the generic failed string.
        assertEquals(app.home.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
        assertTrue(earn.findViewById(R.id.btn_earn_points).isEnabled());
        earn.findViewById(R.id.btn_cancel).performClick();
        AppDriver.idle(1);
        assertFalse(earn.isShowing());
        assertEquals(View.VISIBLE, lock.getVisibility());
    }

    @Test
    public void unlockPushOpensTheUnlockDialogWhoseVideoFillsNothing() {
        AppDriver app = AppDriver.start();
        // The messaging service is built and fed a push directly, as Firebase messaging would
        // deliver it.
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        // A push on the notify topic with a title, a message and the FLAG_RESTART flag.
        service.onMessageReceived(new RemoteMessage.Builder("/topics/notify")
                .addData("title", "Unlock the widget").addData("message", "Watch a video to unlock it")
                .addData("flag", String.valueOf(FcmPayload.FLAG_RESTART)).build());
        NotificationManager nm = (NotificationManager) app.home.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // The newest notification's content intent is taken by hand and delivered to the running
        // home activity as a new intent, as a tap would deliver it.
        Intent tapped = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(app.home, tapped);
        AppDriver.idle(1);

        Dialog unlock = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(unlock), unlock instanceof UnlockEarnPointDialog);
        assertTrue(unlock.isShowing());
        unlock.findViewById(R.id.btn_earn_points).performClick();
        AppDriver.idle(1);
        assertEquals(app.home.getString(R.string.fail_to_load_video), ShadowToast.getTextOfLatestToast());
        assertTrue(unlock.isShowing());
        // The failed video leaves the widget locked for the day.
        assertFalse(new BerrisPreferences(app.home).isWidgetUnlockedForDay());
    }

    @Test
    public void lockedSettingsFreeWayOpensThePointsScreen() {
        AppDriver app = AppDriver.start();
        // Typing config starts the settings terminal. Robolectric records the intent, and the test
        // builds that activity from it.
        app.type("config");
        Intent next = shadowOf(app.home).getNextStartedActivity();
        TerminalActivity host = Robolectric.buildActivity(TerminalActivity.class, next).setup().get();
        AppDriver.idle(1);
        RecyclerView list = AppDriver.find(host.getWindow().getDecorView(), RecyclerView.class);
        // Text colour is a locked row, so a free-method dialog answers the tap.
        AppDriver.rowTitled(list, "Text colour").performClick();
        AppDriver.idle(1);

        Dialog free = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(free), free instanceof FreeMethodDialog);
        assertEquals(host.getString(R.string.unlock_customization),
                ((TextView) free.findViewById(R.id.free_method_title)).getText().toString());
        free.findViewById(R.id.btn_ok).performClick();
        AppDriver.idle(1);
        assertFalse(free.isShowing());
        Intent points = shadowOf(host).getNextStartedActivity();
        // OK leads to the points screen with the extra from set to config_free.
        assertEquals(EarnPointActivity.class.getName(), points.getComponent().getClassName());
        assertEquals("config_free", points.getStringExtra("from"));
    }

    @Test
    public void wheelSpinNeedsAVideoSoNothingIsEarnedAndCancellingTheWheelLeavesThePointsScreen() {
        AppDriver app = AppDriver.start();
        // With no remote config set, checking a locked widget starts the points screen rather than
        // a premium dialog; the callback's result is ignored.
        app.home.checkPurchase(false, "widget", s -> kotlin.Unit.INSTANCE);
        Intent started = shadowOf(app.home).getNextStartedActivity();
        android.app.Activity screen = Robolectric.buildActivity(EarnPointActivity.class, started).setup().get();
        AppDriver.idle(1);
        // Pressing back on the points screen opens the lucky wheel instead of leaving.
        screen.onBackPressed();
        AppDriver.idle(1);
        Dialog wheel = ShadowDialog.getLatestDialog();
        View go = wheel.findViewById(R.id.btn_go);

        go.performClick();
        // Go is disabled while the wheel's video loads.
        assertFalse(go.isEnabled());
        AppDriver.idle(1);
        assertEquals(screen.getString(R.string.fail_to_load_video), ShadowToast.getTextOfLatestToast());
        assertTrue(wheel.isShowing());
        assertTrue(go.isEnabled());
        // The earn progress is hidden again, and the balance stays 0.
        assertEquals(View.GONE, wheel.findViewById(R.id.progress_earn_point).getVisibility());
        assertEquals(0, new BerrisPreferences(screen).getPoints());

        wheel.onBackPressed();
        AppDriver.idle(1);
        // Backing out of the wheel also finishes the points screen.
        assertTrue(screen.isFinishing());
    }

    // ------------------------------------------------------------------ helpers

    private static int positionOf(int id) {
        // Throws instead of returning -1, so a missing kind fails with its id rather than tapping
        // a wrong row.
        List<PluginInfo> kinds = PluginRepository.getPluginList();
        for (int i = 0; i < kinds.size(); i++) if (kinds.get(i).getId() == id) return i;
        throw new AssertionError("no kind " + id);
    }





}
