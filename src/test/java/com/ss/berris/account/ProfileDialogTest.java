/*
 * Checks ProfileDialog for a signed-in user who has no picture. The name field and the regular
 * message are shown. Pressing go after changing the name only shows the profile_not_set toast,
 * keeps the dialog open and leaves the stored nickname as it was.
 */
package com.ss.berris.account;

import android.widget.TextView;

import com.ss.a2is.aron.R;
import com.ss.berris.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import indi.shinado.piping.account.UserInfo;
import indi.shinado.piping.account.UserManager;

import static org.junit.Assert.*;

/** Profile: the signed-in user's profile shows in the profile dialog; a profile without a picture is not saved. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDialogTest {

    @Test
    public void profileShowsTheUserAndWithoutAPictureIsNotSaved() {
        UserManager users = new UserManager(RuntimeEnvironment.getApplication());
        users.login(new UserInfo("g-42", "ada@example.com", "Ada", null), 1);
        AppDriver app = AppDriver.start();

        ProfileDialog dialog = new ProfileDialog(app.home, users.getUser(), 0, 0);
        dialog.show();
        AppDriver.idle(1);

        TextView name = dialog.findViewById(R.id.user_name_input);
        assertEquals("Ada", name.getText().toString());
        assertEquals(app.home.getString(R.string.set_profile_message_regular),
                ((TextView) dialog.findViewById(R.id.set_profile_message)).getText().toString());

        // The name is changed before go, so an unchanged stored nickname afterwards shows that
        // nothing was saved.
        name.setText("Ada L");
        dialog.findViewById(R.id.btn_go).performClick();
        AppDriver.idle(1);

        assertEquals(app.home.getString(R.string.profile_not_set), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The value is read back through UserManager rather than from the field, to see what was
        // actually kept.
        assertEquals("Ada", users.getUser().nickName);
    }
}
