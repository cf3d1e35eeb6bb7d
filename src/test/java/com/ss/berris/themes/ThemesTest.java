/*
 * Checks the three ways a theme reaches the launcher by driving the real Home activity under
 * Robolectric through AppDriver. Theme records are written to the object store through SaasFactory
 * under class "Theme2" and read back with stored(), which queries by cId and requires exactly one
 * match. The dialog path records a premium purchase and the "use_popup_new_theme" config value
 * before the app starts, then opens the themes dialog from a flagged push and taps its first row.
 * The APK path registers the package with the shadow package manager and starts
 * ThemeApplyHelperActivity with packageName, className and from extras. clearServers resets the
 * config and billing state after every test so one test's purchase or flag never carries into the
 * next.
 */
package com.ss.berris.themes;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ryg.dynamicload.internal.DLIntent;
import com.ss.a2is.aron.R;
import com.ss.berris.AppDriver;
import com.ss.berris.home2.Home;
import com.ss.berris.home2.LauncherPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import fcm.FcmPayload;
import fcm.MessagingService;
import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.saas.IFoundCallback;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.SaasFactory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Themes applied from the themes dialog (counted, previewed), downloaded from the store (counted) and applied by theme APKs through ThemeApplyHelperActivity. */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    /** A theme's configs as the object store keeps them (the keys ThemeApplier reads). */
    private static final String CONFIGS = "{\"wallpaper\":\"-16777216\",\"textSize\":16,\"initText\":\"hello\","
            + "\"consoleOutput\":\"\",\"executingString\":\"\",\"colorBase\":-16711936,\"colorApp\":-16711936,"
            + "\"colorContact\":-16711936,\"colorPipe\":-16711936,\"colorTheme\":-16711936,\"keyboardButtonColor\":-16777216,"
            + "\"keyboardBackground\":-16777216,\"keyboardTextColor\":-16711936,\"InputMethod\":0,\"keyboardStyle\":0,"
            + "\"displaySymbols\":true}";

    /** Under the dynamic-load stand-in a theme's launcher class runs from this app's own code. */
    private static final String LAUNCHER = "com.ss.terminal.A3isTerminalHome";

    /**
     * Runs after every test. The config value and the purchase that applyFromTheThemesDialog and
     * the paid-theme test record are set through static calls, so without this reset a later test
     * would start as a premium user with the popup flag already on.
     */
    @After
    public void clearServers() {
        FirebaseRemoteConfig.TestServer.clear();
        BillingClient.TestStore.reset();
    }

    /**
     * Applying theme 31 from the dialog must count once in both places: the local applied-themes
     * counter in InternalConfigs reads 1, and the store record's cDownloads field reads 1. The
     * preview container must also hold the keep button, which shows that the preview opened after
     * the apply.
     */
    @Test
    public void themeAppliedFromTheThemesDialogIsCountedAndPreviewed() {
        AppDriver app = applyFromTheThemesDialog(31);
        assertEquals(1, new InternalConfigs(app.home).getAppliedThemesCount());
        ViewGroup preview = app.home.findViewById(R.id.theme_preview_container);
        assertNotNull(preview.findViewById(R.id.btn_keep));
        assertEquals(1, stored("Theme2", 31).getInt("cDownloads"));
    }

    /**
     * After theme 35 is applied, pressing "more" in its preview must empty the preview container
     * (0 children) and show the themes dialog again. The dialog is recognised by its "Apply theme"
     * promotion title.
     */
    @Test
    public void previewOfTheAppliedThemeOffersMoreThemes() {
        AppDriver app = applyFromTheThemesDialog(35);
        ViewGroup preview = app.home.findViewById(R.id.theme_preview_container);
        preview.findViewById(R.id.btn_more).performClick();
        AppDriver.idle(1);
        assertEquals(0, preview.getChildCount());
        Dialog themes = ShadowDialog.getLatestDialog();
        assertTrue(themes.isShowing());
        assertEquals("Apply theme", ((TextView) themes.findViewById(R.id.promotion_title)).getText().toString());
    }

    /**
     * A listed theme (cId 33) arrives from its APK. The helper finishes at once and saves a
     * launcher intent whose plugin class is the record's cClassName (LAUNCHER), not the
     * "com.example.bluetheme.Launcher" class name that startFromThemeApk sends as an extra.
     */
    @Test
    public void themeApkAppliesItselfThroughTheHelperAndTheHomeRestartsOnIt() {
        AppDriver app = AppDriver.start();
        saveTheme(33, "com.example.bluetheme", null);
        ThemeApplyHelperActivity helper = startFromThemeApk(app, "com.example.bluetheme");
        assertTrue(helper.isFinishing());
        DLIntent launcher = new LauncherPrefs(app.home).getLauncherIntent();
        assertEquals("com.example.bluetheme", launcher.getPluginPackage());
        assertEquals(LAUNCHER, launcher.getPluginClass());

        // The apply asks Home to restart. The next started intent targets Home; delivering it as a
        // new intent makes the running Home finish. A Home built from the intent it starts in turn
        // must then load the remote package and the LAUNCHER activity class.
        Intent restart = shadowOf(app.home).getNextStartedActivity();
        assertEquals(Home.class.getName(), restart.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(app.home, restart);
        assertTrue(app.home.isFinishing());
        Home home = Robolectric.buildActivity(Home.class, shadowOf(app.home).getNextStartedActivity()).setup().get();
        AppDriver.idle(1);
        assertEquals("com.example.bluetheme", home.getRemotePackageName());
        assertEquals(LAUNCHER, home.getMRemoteActivity().getClass().getName());
    }

    /**
     * The package is installed but has no store record, so the helper falls back to the className
     * extra. The saved plugin class is therefore the package name plus ".Launcher".
     */
    @Test
    public void themeApkThatTheStoreDoesNotListAppliesTheClassItNames() {
        AppDriver app = AppDriver.start();
        installTheme("com.example.greytheme", "Grey");
        ThemeApplyHelperActivity helper = startFromThemeApk(app, "com.example.greytheme");
        assertTrue(helper.isFinishing());
        DLIntent launcher = new LauncherPrefs(app.home).getLauncherIntent();
        assertEquals("com.example.greytheme", launcher.getPluginPackage());
        assertEquals("com.example.greytheme.Launcher", launcher.getPluginClass());
    }

    /**
     * A record with cStrPrice "$0.99" makes the helper offer a purchase first. The offer's title
     * joins cName and the price as "Theme 34 ($0.99)". Pressing the negative button ends without a
     * purchase: the helper finishes and the launcher intent still names this app's own package, so
     * no theme was applied.
     */
    @Test
    public void paidThemeIsNotAppliedWhenThePurchaseEndsUnpaid() {
        AppDriver app = AppDriver.start();
        saveTheme(34, "com.example.goldtheme", "$0.99");
        ThemeApplyHelperActivity helper = startFromThemeApk(app, "com.example.goldtheme");
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("Theme 34 ($0.99)", ((TextView) offer.findViewById(R.id.app_name)).getText().toString());
        AppDriver.idle(1);
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDriver.idle(1);
        assertTrue(helper.isFinishing());
        assertEquals(app.home.getPackageName(), new LauncherPrefs(app.home).getLauncherIntent().getPluginPackage());
    }

    /**
     * A store download must raise the record's cDownloads field from 0 to 1. Typing "themes"
     * starts the store activity, the first row opens the theme page, and Download must turn into
     * Install. Install must then start an activity whose data is a content uri.
     */
    @Test
    public void themeDownloadedFromTheStoreIsCounted() throws Exception {
        // the theme's APK is served at the url its record names
        final byte[] apk = new byte[8192];
        // Port 0 lets the system choose a free port, which is read back with
        // getAddress().getPort() when cUrl is built. A backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers 200 with the exact length of the 8192-byte body. The try-with-resources closes
        // the response stream, which ends the exchange.
        server.createContext("/red.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
        // The finally block stops the server even when an assertion fails, so its port and thread
        // never outlive the test. stop(0) does not wait for open exchanges.
        try {
            AppDriver app = AppDriver.start();
            ISObject theme = SaasFactory.getObject(app.home, "Theme2");
            theme.put("cId", 32);
            theme.put("cName", "Red Screen");
            theme.put("cPackageName", "com.example.redtheme");
            theme.put("cClassName", LAUNCHER);
            theme.put("cVersion", 1);
            theme.put("cUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/red.apk");
            theme.save(null);
            AppDriver.idle(1);

            app.type("themes");
            // Robolectric records the store's start but does not launch it, so the test builds the
            // activity itself from the class named in the recorded intent.
            Intent started = shadowOf(app.home).getNextStartedActivity();
            Activity store = Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            AppDriver.idle(2);
            RecyclerView list = AppDriver.find(store.getWindow().getDecorView(), RecyclerView.class);
            // as in ThemeStoreTest: the first touch on the fresh window is lost under Robolectric, the second opens the page
            AppDriver.tap(store, list.getChildAt(0));
            AppDriver.idle(1);
            AppDriver.tap(store, list.getChildAt(0));
            AppDriver.idle(2);
            View page = store.getWindow().getDecorView();
            AppDriver.withText(page, store.getString(R.string.download)).performClick();
            // Both conditions are awaited together: the page switching to Install and the count
            // reaching 1 may happen at different moments.
            AppDriver.waitFor(() -> AppDriver.withText(page, store.getString(R.string.install)) != null
                    && stored("Theme2", 32).getInt("cDownloads") == 1);

            assertNotNull(AppDriver.withText(page, store.getString(R.string.install)));
            assertEquals(1, stored("Theme2", 32).getInt("cDownloads"));
            // Install hands the downloaded APK to the installer through the app's provider
            AppDriver.withText(page, store.getString(R.string.install)).performClick();
            // Only the uri's scheme is checked here, not its authority or path.
            assertEquals("content", shadowOf(store).getNextStartedActivity().getData().getScheme());
        } finally {
            server.stop(0);
        }
    }

    /**
     * A premium user (the store's test purchase) taps the theme saved to the object store in the themes
     * dialog that a flagged push opens; the server config asks for applies to be counted.
     */
    private static AppDriver applyFromTheThemesDialog(int id) {
        // Both values must be in place before AppDriver.start, because the dialog flow reads them
        // once the app is running.
        BillingClient.TestStore.recordPurchase("premium_vip", "inapp");
        FirebaseRemoteConfig.TestServer.put("use_popup_new_theme", "true");
        // save(null) passes no callback. idle(1) lets the save land before the app starts, so the
        // dialog can list the record.
        ISObject theme = SaasFactory.getObject(RuntimeEnvironment.getApplication(), "Theme2");
        theme.put("cId", id);
        theme.put("cPackageName", "com.ss.aris");
        theme.put("cConfigs", CONFIGS);
        theme.put("cPreview", "");
        theme.save(null);
        AppDriver.idle(1);
        AppDriver app = AppDriver.start();
        Dialog themes = openThemesFromPush(app);
        tapRow(themes.findViewById(R.id.recyclerView), 0);
        AppDriver.idle(1);
        return app;
    }

    /**
     * Writes a free or paid record, then installs the APK, so the helper finds both the store
     * record and the installed package. The record gets name "Theme <id>", the given package and
     * class LAUNCHER. cStrPrice is written only when price is non-null, so a null price makes the
     * theme free; the same "Theme <id>" text becomes the installed app's label.
     */
    private static void saveTheme(int id, String pkg, String price) {
        ISObject theme = SaasFactory.getObject(RuntimeEnvironment.getApplication(), "Theme2");
        theme.put("cId", id);
        theme.put("cName", "Theme " + id);
        theme.put("cPackageName", pkg);
        theme.put("cClassName", LAUNCHER);
        if (price != null) theme.put("cStrPrice", price);
        theme.save(null);
        AppDriver.idle(1);
        installTheme(pkg, "Theme " + id);
    }

    /** The theme's APK is on the device. */
    private static void installTheme(String pkg, String label) {
        // The package name is set on both the PackageInfo and its ApplicationInfo.
        // nonLocalizedLabel is the label the package manager returns, and the blue icon gives code
        // that loads the app icon something to draw.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
    }

    /** The theme APK's "apply" button: it starts the helper by component in this app, as BaseBerrisLauncher does. */
    private static ThemeApplyHelperActivity startFromThemeApk(AppDriver app, String pkg) {
        // The component is named by a class-name string rather than a class literal, as a separate
        // APK would have to do. The className extra is always pkg + ".Launcher", which the
        // unlisted-theme test expects to be applied.
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(app.home.getPackageName(), "com.ss.berris.themes.ThemeApplyHelperActivity"));
        intent.putExtra("packageName", pkg);
        intent.putExtra("className", pkg + ".Launcher");
        intent.putExtra("from", "Apply");
        ThemeApplyHelperActivity helper = Robolectric.buildActivity(ThemeApplyHelperActivity.class, intent).setup().get();
        AppDriver.idle(1);
        return helper;
    }

    /** A push message flagged to show the themes; the user taps its notification. */
    private static Dialog openThemesFromPush(AppDriver app) {
        // Builds and creates the service, then hands it a message carrying FLAG_PUSH3. The last
        // notification posted is opened by delivering its saved content intent to the running
        // Home. If nothing was posted, posted.get(-1) throws before the dialog is looked up.
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("/topics/notify")
                .addData("title", "Pick a theme").addData("message", "New themes are out")
                .addData("flag", String.valueOf(FcmPayload.FLAG_PUSH3)).build());
        NotificationManager nm = (NotificationManager) app.home.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        Intent tapped = shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(app.home, tapped);
        AppDriver.idle(1);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Synthesises a tap 5 px inside the row's top-left corner. getLeft and getTop are relative to
     * the list, which matches the coordinate space of list.dispatchTouchEvent. The up event comes
     * 50 ms after the down, well under the long-press timeout, so it counts as a tap.
     */
    private static void tapRow(RecyclerView list, int index) {
        View row = list.getChildAt(index);
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The record of the object store's class with this cId. */
    private static ISObject stored(String className, int id) {
        // The callback adds matches to a final list. idle(1) lets the query's callback run before
        // the size check. If the query fails (onFailed adds nothing) or finds duplicate cIds,
        // assertEquals(1, ...) fails instead of returning a wrong record.
        final List<ISObject> found = new ArrayList<>();
        SaasFactory.getQuery(RuntimeEnvironment.getApplication(), className).equalTo("cId", id).find(new IFoundCallback() {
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
