/*
 * These tests open the keyboard style picker from the "⌨" key under the view tagged "inputAnchor"
 * and tap the second style in the picker's RecyclerView. With a recorded "premium_vip" purchase
 * the picker closes and the keys rebuild to begin with "1 2 3". Without it an EarnPointDialog
 * appears and the key labels stay exactly as before. The purchase store is reset before each test
 * so the outcome depends only on what that test records.
 */
package com.ss.berris.home2;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.ss.a2is.aron.R;
import com.ss.berris.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import billing.EarnPointDialog;

import static org.junit.Assert.*;

/** The keyboard style picker that the keyboard's own key opens (Home.selectKeyboardStyle). */
@RunWith(RobolectricTestRunner.class)
public class KeyboardStyleTest {

    @Before
    public void emptyStore() {
        BillingClient.TestStore.reset();
    }

    @Test
    public void chosenStyleRebuildsTheKeyboard() {
        BillingClient.TestStore.recordPurchase("premium_vip", "inapp");
        AppDriver app = AppDriver.start();
        app.showKeyboard();
        // This guard proves the default keys do not already begin with "1 2 3", so the later
        // assertion shows a real change.
        assertFalse(app.keys().startsWith("1 2 3"));

        Dialog picker = openPicker(app);
        tapItem(picker.findViewById(R.id.recyclerView), 1);

        assertFalse(picker.isShowing());
        assertTrue(app.keys(), app.keys().startsWith("1 2 3"));
    }

    @Test
    public void styleWithoutPremiumAsksToEarnPoints() {
        AppDriver app = AppDriver.start();
        app.showKeyboard();
        String before = app.keys();

        Dialog picker = openPicker(app);
        tapItem(picker.findViewById(R.id.recyclerView), 1);

        assertTrue(String.valueOf(ShadowDialog.getLatestDialog()), ShadowDialog.getLatestDialog() instanceof EarnPointDialog);
        // The whole key string from before the tap is compared, so any change to the keys fails
        // the test.
        assertEquals(before, app.keys());
    }

    /** Taps the keyboard's style key. */
    private static Dialog openPicker(AppDriver app) {
        View key = AppDriver.withText(app.home.getWindow().getDecorView().findViewWithTag("inputAnchor"), "⌨");
        assertNotNull(key);
        key.performClick();
        AppDriver.idle(1);
        Dialog picker = ShadowDialog.getLatestDialog();
        // btn_config_keyboard inside the dialog confirms the latest dialog is the picker and not
        // some other dialog.
        assertNotNull(picker.findViewById(R.id.btn_config_keyboard));
        return picker;
    }

    /**
     * Sends a down/up pair, 50 ms apart, at the centre of the child at the given position. The tap
     * goes through the RecyclerView's own touch handling rather than performClick. The position
     * indexes attached children, so the item must already be laid out.
     */
    private static void tapItem(RecyclerView list, int position) {
        View item = list.getChildAt(position);
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppDriver.idle(1);
    }



}
