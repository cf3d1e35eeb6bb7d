/*
 * Checks that an unknown redeem code is refused. RedeemPremiumHelper opens the entry dialog, and
 * the code is typed and sent. After settling, an AlertDialog shows the failed hint wrapped around
 * the not-found reason, and premium stays off. Dismissing the alert then runs the helper's done
 * callback.
 */
package com.ss.berris.accounts;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.a2is.aron.R;
import com.ss.berris.AppDriver;
import com.ss.berris.impl.BerrisPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

/** Redeem premium code: a code the object store does not hold is refused and makes nobody premium. */
@RunWith(RobolectricTestRunner.class)
public class RedeemPremiumTest {

    @Test
    public void wrongRedeemCodeIsRefused() {
        AppDriver app = AppDriver.start();
        // A one-element array lets the lambda record the call, because locals captured by a lambda
        // must be effectively final.
        final boolean[] done = {false};
        new RedeemPremiumHelper(app.home).begin(() -> {
            done[0] = true;
            return kotlin.Unit.INSTANCE;
        });
        Dialog enter = ShadowDialog.getLatestDialog();
        ((EditText) enter.findViewById(R.id.redeem_code_input)).setText("NOT-A-CODE");
        enter.findViewById(R.id.btn_go_redeem).performClick();
        app.settle();

        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused instanceof androidx.appcompat.app.AlertDialog);
        String message = ((TextView) refused.findViewById(android.R.id.message)).getText().toString();
        assertEquals(app.home.getString(R.string.redeem_premium_failed_hint,
                app.home.getString(R.string.redeem_code_not_found)), message);
        assertFalse(new BerrisPreferences(app.home).isPremiumVip());
        // The done flag is checked only after dismissing, because the callback is expected once
        // the alert closes.
        refused.dismiss();
        AppDriver.idle(1);
        assertTrue(done[0]);
    }
}
