/*
 * Tests that the premium dialog's free option leads to an invite dialog with a code, and that the
 * code is stored. It sets freeUseMethod on the remote-config test server, signs a user in, opens
 * PremiumDialog from Home, clicks the free option and settles. It then queries the Users store by
 * that invitationCode and expects exactly one record, carrying the user's platformId.
 */
package com.ss.berris.account;

import android.app.Dialog;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ss.a2is.aron.R;
import com.ss.berris.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import billing.PremiumDialog;
import indi.shinado.piping.account.UserInfo;
import indi.shinado.piping.account.UserManager;
import indi.shinado.piping.saas.IFoundCallback;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.SaasFactory;

import static org.junit.Assert.*;

/** Invite friends from the premium dialog: the user gets an invitation code, stored with the user in the object store. */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    @After
    public void tearDown() {
        // Values on the test server would otherwise carry over into the next test.
        FirebaseRemoteConfig.TestServer.clear();
    }

    @Test
    public void inviteFriendsGivesTheUserAStoredCode() {
        FirebaseRemoteConfig.TestServer.put("freeUseMethod", "1");
        new UserManager(RuntimeEnvironment.getApplication()).login(new UserInfo("g-42", "ada@example.com", "Ada", null), 1);
        AppDriver app = AppDriver.start();

        // The callback ignores the state and returns Unit, because only the dialog it shows is
        // checked.
        PremiumDialog.launcher.launch(app.home, "config", state -> kotlin.Unit.INSTANCE);
        AppDriver.idle(1);
        Dialog premium = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(premium), premium instanceof PremiumDialog);
        premium.findViewById(R.id.btn_free_option).performClick();
        app.settle();

        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(invite), invite instanceof InviteDialog);
        String code = ((TextView) invite.findViewById(R.id.text_invitation_code)).getText().toString();
        assertFalse(code.isEmpty());

        final List<ISObject> stored = new ArrayList<>();
        // The callback collects the query result into a list. onFailed leaves the list empty, so
        // the size check then fails.
        SaasFactory.getQuery(app.home, "Users").equalTo("invitationCode", code).find(new IFoundCallback() {
            @Override
            public void found(List<? extends ISObject> list) {
                stored.addAll(list);
            }

            @Override
            public void onFailed() {
            }
        });
        // One idle pass lets the query's callback run before the list is checked.
        AppDriver.idle(1);
        assertEquals(1, stored.size());
        assertEquals("g-42", stored.get(0).getString("platformId"));
    }
}
