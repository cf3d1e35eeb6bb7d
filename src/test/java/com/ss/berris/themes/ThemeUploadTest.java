/*
 * An upload campaign put in remote config is shown in the dialog that pressing back opens while
 * another launcher is the home. Its call-to-action starts UploadThemeActivity, and the test walks
 * that screen through permission, image pick, compress and upload. The same start button moves
 * through these stages and its label shows each one. The stored record is then queried back from
 * the "TestTheme" class. A second test denies the permissions and checks that no image chooser is
 * started. The remote config server is cleared after each test.
 */
package com.ss.berris.themes;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ss.a2is.aron.R;
import com.ss.berris.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import indi.shinado.piping.saas.IFoundCallback;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.SaasFactory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The upload-theme campaign opens the upload screen, which stores the current setup as a theme. */
@RunWith(RobolectricTestRunner.class)
public class ThemeUploadTest {

    /**
     * The campaign's url uses the app's own scheme, which the first test shows opens
     * UploadThemeActivity. Interval 0 means it can show at once.
     */
    private static final String CAMPAIGN = "[{\"id\":\"upload1\",\"url\":\"terminal://upload\",\"title\":\"Share your theme\","
            + "\"content\":\"Upload your setup\",\"banner\":\"\",\"cta\":\"Upload\",\"interval\":0,\"maxTries\":3}]";

    @After
    public void clearServer() {
        FirebaseRemoteConfig.TestServer.clear();
    }

    @Test
    public void uploadCampaignOpensTheUploadScreenThatStoresTheTheme() throws Exception {
        FirebaseRemoteConfig.TestServer.put("always_display_ad_on_earning_pts", "true");
        FirebaseRemoteConfig.TestServer.put("campaign_config", CAMPAIGN);
        // Another launcher is made the home before start. Pressing back then opens the dialog
        // whose campaign_cta is clicked.
        AppDriver.anotherLauncherIsTheHome();
        AppDriver app = AppDriver.start();
        app.pressBack();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.campaign_cta).performClick();
        Intent open = shadowOf(app.home).getNextStartedActivity();
        assertEquals(UploadThemeActivity.class.getName(), open.getComponent().getClassName());

        UploadThemeActivity screen = Robolectric.buildActivity(UploadThemeActivity.class, open).setup().get();
        AppDriver.idle(1);
        TextView button = screen.findViewById(R.id.btn_start);
        button.performClick();
        // the user allows the storage permissions
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The grant array has two entries, one per requested permission. It answers the last
        // request's code as if the user allowed both.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // and picks a screenshot in the system's image chooser
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(screenshot(screen))));
        AppDriver.idle(1);
        // The button label tracks the stages: "COMPRESS IMAGE" after a pick, "UPLOAD" after
        // compressing. After the upload the screen is finishing.
        assertEquals("COMPRESS IMAGE", button.getText().toString());

        button.performClick();
        app.settle();
        assertEquals("UPLOAD", button.getText().toString());
        button.performClick();
        app.settle();

        ISObject theme = storedTheme();
        // The stored configs JSON must contain an "InputMethod" key. The preview must be a file:
        // Uri of a file that exists, and the package must be "com.ss.aris".
        assertTrue(theme.getString("cConfigs"), theme.getString("cConfigs").contains("\"InputMethod\""));
        assertTrue(theme.getString("cPreview"), theme.getString("cPreview").startsWith("file:"));
        assertTrue(new File(Uri.parse(theme.getString("cPreview")).getPath()).exists());
        assertEquals("com.ss.aris", theme.getString("cPackageName"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedStoragePermissionOpensNoImagePicker() {
        // A bare intent with empty extras starts the screen without any campaign.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), UploadThemeActivity.class).putExtras(new Bundle());
        UploadThemeActivity screen = Robolectric.buildActivity(UploadThemeActivity.class, open).setup().get();
        screen.findViewById(R.id.btn_start).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Drains every started-for-result intent and checks none is the chooser. The test also
        // passes when nothing was started.
        for (ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult(); started != null;
             started = shadowOf(screen).getNextStartedActivityForResult()) {
            assertNotEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        }
    }

    private static File screenshot(Activity activity) throws Exception {
        // A 557 by 1124 solid green bitmap is written as a PNG at quality 100 to screenshot.png in
        // the cache dir, replacing any earlier file.
        Bitmap bitmap = Bitmap.createBitmap(557, 1124, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        File file = new File(activity.getCacheDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The uploaded record; the screen writes to the test server's class unless told otherwise. */
    private static ISObject storedTheme() {
        // Queries "TestTheme" ordered by cId descending with limit 1, so only the newest record
        // returns. The callback fills the list and one looper step lets it run. onFailed adds
        // nothing, so the size assertion then fails.
        final List<ISObject> found = new ArrayList<>();
        SaasFactory.getQuery(RuntimeEnvironment.getApplication(), "TestTheme").orderByDescending("cId").limit(1)
                .find(new IFoundCallback() {
                    @Override
                    public void found(List<? extends ISObject> list) {
                        found.addAll(list);
                    }

                    @Override
                    public void onFailed() {
                    }
                });
        AppDriver.idle(1);
        assertEquals(1, found.size());
        return found.get(0);
    }


}
