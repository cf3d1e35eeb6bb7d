/*
 * Types action commands into the console through AppDriver.type, then checks console text, started
 * intents, shadow system services and the view tree. Device state is prepared through Robolectric
 * shadows (permissions, camera, Bluetooth, location) and through static test hooks of the billing,
 * weather and sign-in libraries; tearDown resets the hooks after every test. Permission answers
 * and activity results are fed back by calling onRequestPermissionsResult or receiveResult on
 * Home, followed by settle so the console catches up. shows and count walk the view tree
 * recursively and consider only views that are shown.
 */
package indi.shinado.piping.pipes.impl.action;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;

import android.app.admin.DevicePolicyManager;

import com.android.billingclient.api.BillingClient;
import com.ss.aris.open.console.functionality.ILock;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.ss.berris.AppDriver;
import com.ss.berris.configs.HomeConfigActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.openweathermap.api.OpenWeatherMap;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowTextToSpeech;

import indi.shinado.piping.pipes.impl.action.coding.CodingView;
import indi.shinado.piping.pipes.impl.action.snake.SnakeView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The action commands of the console, typed in the launcher that the app starts. */
@RunWith(RobolectricTestRunner.class)
public class ActionPipesTest {

    /**
     * The application object, on which the shadows in these tests are configured.
     */
    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Depth-first search that stops at the first instance of type that isShown, meaning it and all
     * its ancestors are visible and it is attached to a window.
     */
    private static boolean shows(View view, Class<?> type) {
        if (type.isInstance(view) && view.isShown()) return true;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), type)) return true;
        }
        return false;
    }

    /**
     * Counts every shown instance in the subtree, nested ones included, so a second window of the
     * same type makes the result 2.
     */
    private static int count(View view, Class<?> type) {
        int n = type.isInstance(view) && view.isShown() ? 1 : 0;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) n += count(group.getChildAt(i), type);
        }
        return n;
    }

    /**
     * The purchase, weather answers and signed-in account are held statically by these hooks, so
     * without a reset they would leak into later tests.
     */
    @After
    public void tearDown() {
        BillingClient.TestStore.reset();
        OpenWeatherMap.TestServer.reset();
        GoogleSignIn.TestAccount.reset();
    }

    /**
     * A refused storage request must print "ls: permission denied". A request answered with empty
     * arrays also counts as refused, and the next ls must ask again with a different request code.
     */
    @Test
    public void lsWithoutTheStoragePermissionIsDenied() {
        AppDriver app = AppDriver.start();
        app.type("ls /");
        // the user refuses the question
        ShadowActivity.PermissionsRequest asked = shadowOf(app.home).getLastRequestedPermission();
        app.home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        app.settle();
        assertTrue(app.consoleText(), app.consoleText().contains("ls: permission denied"));

        // a question that the system cancels (no answer at all) counts as refused, and the next ls asks again
        app.type("ls /");
        ShadowActivity.PermissionsRequest cancelled = shadowOf(app.home).getLastRequestedPermission();
        // Empty permission and result arrays are what a request dismissed without an answer
        // delivers.
        app.home.onRequestPermissionsResult(cancelled.requestCode, new String[0], new int[0]);
        app.settle();
        app.type("ls /");
        assertNotEquals(cancelled.requestCode, shadowOf(app.home).getLastRequestedPermission().requestCode);
    }

    /**
     * Everything after "copy " goes to the clipboard as one string, inner space kept, and is
     * echoed as "Copied: ...". A bare "copy" copies nothing and says so.
     */
    @Test
    public void copyPutsTheTextOnTheClipboard() {
        AppDriver app = AppDriver.start();
        app.type("copy hello there");
        ClipboardManager clipboard = (ClipboardManager) context().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello there", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(app.consoleText(), app.consoleText().contains("Copied: hello there"));

        app.type("copy");
        assertTrue(app.consoleText(), app.consoleText().contains("Nothing to copy"));
    }

    /**
     * Camera "0" is registered with FLASH_INFO_AVAILABLE set to true before the app starts. The
     * torch state of that camera must follow "on" and then "off".
     */
    @Test
    public void flashlightTurnsTheTorchOnAndOff() throws Exception {
        CameraManager cameras = (CameraManager) context().getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameras).addCamera("0", back);
        AppDriver app = AppDriver.start();
        app.type("flashlight on");
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        assertTrue(app.consoleText(), app.consoleText().contains("Flashlight on."));
        app.type("flashlight off");
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    /**
     * No camera is registered here, so the command finds no flashlight.
     */
    @Test
    public void flashlightOnADeviceWithoutOneSaysSo() {
        AppDriver app = AppDriver.start();
        app.type("flashlight");
        assertTrue(app.consoleText(), app.consoleText().contains("This device has no flashlight."));
    }

    /**
     * The connect permission is granted and the adapter is disabled, so "bluetooth off" only
     * reports the current state. "bluetooth on" must ask the system with ACTION_REQUEST_ENABLE for
     * a result, and an OK result is reported as on.
     */
    @Test
    public void bluetoothOnAsksTheSystemAndReportsTheAnswer() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        AppDriver app = AppDriver.start();
        app.type("bluetooth off");
        assertTrue(app.consoleText(), app.consoleText().contains("Bluetooth is off."));

        app.type("bluetooth on");
        Intent asked = shadowOf(app.home).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
        shadowOf(app.home).receiveResult(asked, Activity.RESULT_OK, null);
        app.settle();
        assertTrue(app.consoleText(), app.consoleText().contains("Bluetooth is on."));
    }

    /**
     * Without the connect permission, "bluetooth on" first asks for BLUETOOTH_CONNECT. A refusal
     * sends the user to the system Bluetooth settings instead.
     */
    @Test
    public void bluetoothWithTheConnectPermissionRefusedOpensTheBluetoothSettings() {
        AppDriver app = AppDriver.start();
        app.type("bluetooth on");
        ShadowActivity.PermissionsRequest asked = shadowOf(app.home).getLastRequestedPermission();
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, asked.requestedPermissions[0]);
        app.home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        app.settle();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(app.home).getNextStartedActivity().getAction());
    }

    /**
     * The answer is keyed by city name. From the JSON the console prints name, temperature as a
     * whole number (12.2 shows as 12), description, humidity and wind speed. A city with no answer
     * gives "city not found".
     */
    @Test
    public void weatherTellsTheWeatherOfACity() {
        OpenWeatherMap.TestServer.answer("London", "{\"name\":\"London\",\"main\":{\"temp\":12.2,\"humidity\":81},"
                + "\"weather\":[{\"description\":\"light rain\"}],\"wind\":{\"speed\":4.1}}");
        AppDriver app = AppDriver.start();
        app.type("weather London");
        assertTrue(app.consoleText(), app.consoleText().contains("London: 12°C, light rain, humidity 81%, wind 4.1 m/s"));

        app.type("weather Atlantis");
        assertTrue(app.consoleText(), app.consoleText().contains("weather: city not found"));
    }

    /**
     * With no location known, a bare "weather" asks for a city. Once the network provider is
     * enabled and has a last known location, the same command answers from the location reply.
     * That reply holds only name and temperature, so only "Paris: 20°C" is checked.
     */
    @Test
    public void weatherWithoutACityTellsTheWeatherWhereTheDeviceIs() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        AppDriver app = AppDriver.start();
        app.type("weather");
        assertTrue(app.consoleText(), app.consoleText().contains("Where? Use: weather CITY"));

        OpenWeatherMap.TestServer.answerAnyLocation("{\"name\":\"Paris\",\"main\":{\"temp\":20}}");
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        app.type("weather");
        assertTrue(app.consoleText(), app.consoleText().contains("Paris: 20°C"));
    }

    /**
     * No answer is registered after the reset, which the command reports as having no connection.
     */
    @Test
    public void weatherWithoutAConnectionSaysSo() {
        AppDriver app = AppDriver.start();
        app.type("weather London");
        assertTrue(app.consoleText(), app.consoleText().contains("weather: no connection"));
    }

    /**
     * Nothing is spoken until the engine reports SUCCESS to the init listener. The spoken text is
     * exactly what follows "tts ". A bare "tts" has nothing to say.
     */
    @Test
    public void ttsReadsTheTextAloud() {
        AppDriver app = AppDriver.start();
        app.type("tts hello world");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // the device's speech engine is ready
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("hello world", shadowOf(tts).getLastSpokenText());

        app.type("tts");
        assertTrue(app.consoleText(), app.consoleText().contains("Nothing to say."));
    }

    /**
     * An engine that fails to start is reported in the console, and nothing is spoken.
     */
    @Test
    public void ttsWhenTheSpeechEngineFailsSaysItIsNotAvailable() {
        AppDriver app = AppDriver.start();
        app.type("tts hello world");
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.ERROR);
        app.settle();
        assertTrue(app.consoleText(), app.consoleText().contains("Text to speech is not available."));
        assertNull(shadowOf(tts).getLastSpokenText());
    }

    /**
     * The settings screen is identified only by "ConfigFragment" appearing in the started intent's
     * extras.
     */
    @Test
    public void configOpensTheSettingsScreen() {
        AppDriver app = AppDriver.start();
        app.type("config");
        Intent started = shadowOf(app.home).getNextStartedActivity();
        assertNotNull(started);
        assertTrue(String.valueOf(started.getExtras()), String.valueOf(started.getExtras()).contains("ConfigFragment"));
    }

    @Test
    public void customizeOpensTheCustomizeOptions() {
        AppDriver app = AppDriver.start();
        app.type("customize");
        Intent started = shadowOf(app.home).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(HomeConfigActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * The hook's account has display name "Ada". An OK result from the sign-in page signs it in.
     * The first signout signs it out and the second finds nobody signed in.
     */
    @Test
    public void signInSignsTheAccountInAndSignOutSignsItOut() {
        GoogleSignIn.TestAccount.set(new GoogleSignInAccount("42", "ada@example.com", "Ada", null));
        AppDriver app = AppDriver.start();
        app.type("signin");
        Intent page = shadowOf(app.home).getNextStartedActivityForResult().intent;
        shadowOf(app.home).receiveResult(page, Activity.RESULT_OK, new Intent());
        app.settle();
        assertTrue(app.consoleText(), app.consoleText().contains("Signed in as Ada."));

        app.type("signout");
        assertTrue(app.consoleText(), app.consoleText().contains("Signed out"));
        app.type("signout");
        assertTrue(app.consoleText(), app.consoleText().contains("Nobody is signed in."));
    }

    /**
     * A cancelled sign-in page leaves nobody signed in, which signout confirms.
     */
    @Test
    public void signInThatTheUserCancelsSignsNobodyIn() {
        AppDriver app = AppDriver.start();
        app.type("signin");
        Intent page = shadowOf(app.home).getNextStartedActivityForResult().intent;
        shadowOf(app.home).receiveResult(page, Activity.RESULT_CANCELED, null);
        app.settle();
        app.type("signout");
        assertTrue(app.consoleText(), app.consoleText().contains("Nobody is signed in."));
    }

    /**
     * With no purchase and no points, lock refuses and the launcher stays unlocked.
     */
    @Test
    public void lockWithoutPremiumOrPointsIsRefused() {
        AppDriver app = AppDriver.start();
        app.type("lock");
        assertTrue(app.consoleText(), app.consoleText().contains("Locking needs premium, or 100 points."));
        assertFalse(((ILock) app.launcher()).isLocked());
    }

    /**
     * With the purchase recorded, "lock" takes the password twice ("abc", "abc") and then locks. A
     * wrong entry keeps it locked and the right one unlocks it. "screen lock" locks again and asks
     * for device admin rights with a result.
     */
    @Test
    public void lockSetsAPasswordAndLocksAndScreenLockAsksToTurnTheScreenOff() {
        BillingClient.TestStore.recordPurchase("premium_vip_original", BillingClient.SkuType.INAPP);
        AppDriver app = AppDriver.start();
        ILock console = (ILock) app.launcher();
        app.type("lock");
        app.type("abc");
        app.type("abc");
        assertTrue(console.isLocked());
        app.type("wrong");
        assertTrue(console.isLocked());
        app.type("abc");
        assertFalse(console.isLocked());

        app.type("screen lock");
        AppDriver.idle(1);
        assertTrue(console.isLocked());
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN,
                shadowOf(app.home).getNextStartedActivityForResult().intent.getAction());
    }

    /**
     * The game view must be shown, not merely present in the tree.
     */
    @Test
    public void snakeOpensItsGameWindow() {
        AppDriver app = AppDriver.start();
        app.type("snake");
        assertTrue(shows(app.home.getWindow().getDecorView(), SnakeView.class));
    }

    @Test
    public void codingOpensItsWindow() {
        AppDriver app = AppDriver.start();
        app.type("coding");
        assertTrue(shows(app.home.getWindow().getDecorView(), CodingView.class));
    }

    /**
     * Typing each command a second time must not add a second shown view of the same type.
     */
    @Test
    public void snakeAndCodingTypedAgainOpenNoSecondWindow() {
        AppDriver app = AppDriver.start();
        app.type("snake");
        app.type("snake");
        app.type("coding");
        app.type("coding");
        View screen = app.home.getWindow().getDecorView();
        assertEquals(1, count(screen, SnakeView.class));
        assertEquals(1, count(screen, CodingView.class));
    }

    /**
     * Notes are numbered from 1. "note rm 5" with one note names the missing number, and "note rm
     * 1" echoes the deleted text.
     */
    @Test
    public void noteWritesListsAndDeletesNotes() {
        AppDriver app = AppDriver.start();
        app.type("note buy milk");
        assertTrue(app.consoleText(), app.consoleText().contains("Noted (1)."));
        app.type("note");
        assertTrue(app.consoleText(), app.consoleText().contains("1. buy milk"));
        app.type("note rm 5");
        assertTrue(app.consoleText(), app.consoleText().contains("note: there is no note 5."));
        app.type("note rm 1");
        assertTrue(app.consoleText(), app.consoleText().contains("Deleted: buy milk"));
    }

    @Test
    public void cameraOpensTheCameraApp() {
        AppDriver app = AppDriver.start();
        app.type("camera");
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(app.home).getNextStartedActivity().getAction());
    }

    /**
     * checkActivities(true) makes startActivity throw when no activity resolves the intent, which
     * drives the command's "no app" message.
     */
    @Test
    public void cameraWithoutACameraAppSaysSo() {
        AppDriver app = AppDriver.start();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        app.type("camera");
        assertTrue(app.consoleText(), app.consoleText().contains("No camera app found."));
    }

    /**
     * The number after "phone " becomes a tel: uri on an ACTION_DIAL intent; the command only
     * dials and never calls.
     */
    @Test
    public void phoneOpensTheDialerWithTheNumber() {
        AppDriver app = AppDriver.start();
        app.type("phone 5551234");
        Intent dial = shadowOf(app.home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
    }

    @Test
    public void phoneWithoutAPhoneAppSaysSo() {
        AppDriver app = AppDriver.start();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        app.type("phone 5551234");
        assertTrue(app.consoleText(), app.consoleText().contains("No phone app found."));
    }

    /**
     * Output of a successful command is printed. A failing one is reported in the form "shell:
     * exit 3: exit 3".
     */
    @Test
    public void shellRunsTheCommandAndShowsItsOutput() {
        AppDriver app = AppDriver.start();
        app.type("shell echo piped");
        assertTrue(app.consoleText(), app.consoleText().contains("piped"));
        app.type("shell exit 3");
        assertTrue(app.consoleText(), app.consoleText().contains("shell: exit 3: exit 3"));
    }
}
