/*
 * Tests sign-in started by an event. Posting a LoginRequestEvent on the default EventBus makes
 * Home start LoginActivity. The test builds that activity from the started intent and clicks the
 * Button that AppDriver.find returns. With a GoogleSignIn test account set, the user is stored and
 * shown, and the activity finishes with RESULT_OK. With no account, nothing is stored, and the
 * screen stays open with RESULT_CANCELED and a not-available message.
 */
package com.ss.berris.accounts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ss.berris.AppDriver;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import indi.shinado.piping.account.LoginRequestEvent;
import indi.shinado.piping.account.UserInfo;
import indi.shinado.piping.account.UserManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sign in: a LoginRequestEvent opens the sign-in screen, which signs in the account the sign-in service knows. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @After
    public void tearDown() {
        // The test account is shared between tests, so it is reset after each one; this keeps the
        // no-account test empty.
        GoogleSignIn.TestAccount.reset();
    }

    @Test
    public void loginRequestOpensSignInAndTheAccountIsKeptAndShown() {
        AppDriver app = AppDriver.start();
        // Set after start and before the click, so the account is in place when sign-in runs.
        GoogleSignIn.TestAccount.set(new GoogleSignInAccount("g-42", "ada@example.com", "Ada", null));
        Activity login = openSignInFromRequest(app);

        clickSignIn(login);

        UserInfo user = new UserManager(login).getUser();
        assertNotNull(user);
        assertEquals("Ada", user.nickName);
        assertEquals("ada@example.com", user.email);
        assertTrue(texts(login.getWindow().getDecorView()), texts(login.getWindow().getDecorView()).contains("Ada"));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void signInWithoutAnAccountIsRefused() {
        AppDriver app = AppDriver.start();
        Activity login = openSignInFromRequest(app);

        clickSignIn(login);

        assertNull(new UserManager(login).getUser());
        assertFalse(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertTrue(texts(login.getWindow().getDecorView()), texts(login.getWindow().getDecorView()).contains("not available"));
    }

    private Activity openSignInFromRequest(AppDriver app) {
        // The event's first value, 2, is expected back as the intent's EXTRA_FLAG. It is read with
        // a default of 0, so a missing extra fails the check.
        EventBus.getDefault().post(new LoginRequestEvent(2, 7));
        Intent started = shadowOf(app.home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra(LoginActivity.EXTRA_FLAG, 0));
        // setup() takes the activity through create, start and resume, so its views exist before
        // the button is looked up.
        return Robolectric.buildActivity(LoginActivity.class, started).setup().get();
    }

    private static void clickSignIn(Activity login) {
        Button button = AppDriver.find(login.getWindow().getDecorView(), Button.class);
        assertNotNull(button);
        button.performClick();
        AppDriver.idle(1);
    }

    /**
     * Collects the text of every TextView under the view, depth-first and one per line, so the
     * tests can search for shown words.
     */
    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) sb.append(texts(g.getChildAt(i)));
        }
        return sb.toString();
    }
}
