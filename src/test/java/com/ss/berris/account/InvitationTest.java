/*
 * Tests invitations that arrive through the install referrer. Each test signs a user in, makes
 * Robolectric's package manager hold a Play Store with a bound install-referrer service, then
 * starts the app and lets its work settle before reading the dialogs that ShadowDialog recorded. A
 * code nobody holds should be filled into InvitationDialog and followed by a not-found alert. A
 * code saved on another user's record should give the success dialog, and its invite button should
 * lead to InviteDialog.
 */
package com.ss.berris.account;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import com.ss.a2is.aron.R;
import com.ss.berris.AppDriver;
import com.ss.berris.saas.LCObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import indi.shinado.piping.account.UserInfo;
import indi.shinado.piping.account.UserManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Invitation: the code in the install referrer (from the Play Store) reaches the invitation dialog in Home. */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

    @Test
    public void referrerInvitationCodeReachesItsDialogAndAnUnknownCodeIsRefused() {
        Application application = RuntimeEnvironment.getApplication();
        new UserManager(application).login(new UserInfo("g-42", "ada@example.com", "Ada", null), 1);
        // The referrer carries other query parameters beside invitation_code, and the dialog input
        // must hold only the XK42Q value.
        playStoreGivesReferrer(application, "invitation_code=XK42Q&utm_source=friend");

        AppDriver app = AppDriver.start();
        app.settle();

        InvitationDialog dialog = null;
        // The error alert comes after the invitation dialog, so that dialog is not the latest one.
        // Every shown dialog is therefore scanned, and the last InvitationDialog is kept.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof InvitationDialog) dialog = (InvitationDialog) d;
        }
        assertNotNull("no invitation dialog", dialog);
        assertEquals("XK42Q", ((TextView) dialog.findViewById(R.id.input_invitation_code)).getText().toString());
        // nobody in the object store has that code
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error instanceof androidx.appcompat.app.AlertDialog);
        assertEquals(application.getString(R.string.error_invitation_code_not_found),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aFriendsCodeIsRedeemedAndInviteFriendsOffersTheUsersOwnCode() {
        Application application = RuntimeEnvironment.getApplication();
        new UserManager(application).login(new UserInfo("g-51", "bo@example.com", "Bo", null), 1);
        // Another user's Users record with this invitationCode is saved first, so the code in the
        // referrer matches a stored user.
        LCObject friend = new LCObject();
        friend.setName("Users");
        friend.put("platformId", "g-7");
        friend.put("invitationCode", "FR13ND");
        friend.save(null);
        playStoreGivesReferrer(application, "invitation_code=FR13ND&utm_source=friend");

        AppDriver app = AppDriver.start();
        app.settle();
        Dialog succeed = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(succeed), succeed instanceof InvitationSucceedDialog);
        AppDriver.tap(succeed, succeed.findViewById(R.id.btn_invite_friends));
        // One idle pass lets the invite dialog open before getLatestDialog reads it.
        AppDriver.idle(1);
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(invite), invite instanceof InviteDialog);
        // a new user's code is made on the way
        assertFalse(((TextView) invite.findViewById(R.id.text_invitation_code)).getText().toString().isEmpty());
    }

    /** The Play Store on the device, with its install-referrer service answering the referrer. */
    private static void playStoreGivesReferrer(Application application, final String referrer) {
        // The store package, the service class and the bind action match what an install-referrer
        // client binds to. The same component is registered as a service, given an intent filter
        // for that action and mapped to the binder below.
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ShadowPackageManager pm = shadowOf(application.getPackageManager());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        store.setLongVersionCode(80837300);
        store.applicationInfo = new ApplicationInfo();
        store.applicationInfo.packageName = "com.android.vending";
        pm.installPackage(store);
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));

        // The stub ignores the request bundle and always answers with a Bundle whose
        // install_referrer entry is the given referrer.
        IGetInstallReferrerService.Stub binder = new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                Bundle answer = new Bundle();
                answer.putString("install_referrer", referrer);
                return answer;
            }
        };
        Intent bind = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE").setComponent(service);
        // Ties the bind intent to the stub, so a bindService call with this intent receives the
        // stub as its binder.
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind, service, binder);
    }
}
