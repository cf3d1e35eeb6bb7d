/*
 * Tests the device pipes by typing each command into the home console through AppDriver and
 * checking the shadowed Android services, the console text and the views it opens. Each test sets
 * up Robolectric's shadows first, granting permissions, giving Wi-Fi scan results or a last known
 * location, and only then starts the app. Taps go through Home's window after the tutorial is
 * ended. The memory test runs on real time and on frames drawn by hand, so its loops carry bounds
 * of their own.
 */
package indi.shinado.piping.pipes.impl.action;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.berris.AppDriver;
import com.ss.globe.view.GlobeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import indi.shinado.piping.pipes.R;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The device pipes typed into the home console: Wi-Fi, memory, locate me, globe. */
@RunWith(RobolectricTestRunner.class)
public class DevicePipesTest {

    /**
     * The Robolectric application, whose system services are the shadowed ones the tests set up.
     */
    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Every network gets the same BSSID; only the SSID tells them apart, and an empty SSID stands
     * for a hidden network.
     */
    private static ScanResult network(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = "00:11:22:33:44:55";
        return result;
    }

    /**
     * Depth first in child order: returns the first visible view of the type, or null. An
     * invisible view is skipped together with all its children.
     */
    private static View find(View root, Class<?> type) {
        if (root == null || root.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger tap on the row, through Home's window. */
    private static void tapRow(AppDriver app, RecyclerView list, int position) {
        AppDriver.tap(app.home, list.getChildAt(position));
        AppDriver.idle(1);
    }

    @Test
    public void wifiListsTheScannedNetworksAndJoinsOneWithItsPassword() {
        // Android returns Wi-Fi scan results only to an app holding a location permission, so
        // coarse location is granted before the pipe reads them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // a hidden network (no name) is left out of the list
        shadowOf(wifi).setScanResults(Arrays.asList(network("HomeNet"), network("")));
        AppDriver app = AppDriver.start();

        app.type("wifi");
        RecyclerView list = (RecyclerView) app.home.getWindow().getDecorView().findViewById(R.id.recyclerView);
        // Two results were scanned, but the nameless one is dropped, which leaves one row.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(app.screenText(), app.screenText().contains("HomeNet"));

        app.endTutorial();
        tapRow(app, list, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.wifi_pwd)).setText("secret12");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(1);
        // Android keeps a named network's SSID and an ASCII passphrase inside double quotes, hence
        // the quoted values expected here.
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"HomeNet\"", joined.SSID);
        assertEquals("\"secret12\"", joined.preSharedKey);
    }

    /**
     * Wi-Fi starts on, so the toggle starts checked; tapping it turns the radio off and the
     * overlay shows that no network is available.
     */
    @Test
    public void wifiToggleTurnsTheRadioOffAndSaysNoNetworkIsAvailable() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        AppDriver app = AppDriver.start();

        app.type("wifi");
        View overlay = app.home.getWindow().getDecorView();
        Switch toggle = overlay.findViewById(R.id.toggle);
        assertTrue(toggle.isChecked());
        app.endTutorial();
        AppDriver.tap(app.home, toggle);
        AppDriver.idle(1);
        assertFalse(wifi.isWifiEnabled());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.wifi_not_available).getVisibility());
    }

    @Test
    public void memoryAnalysesThenCleansWhenTheBlinkingControlIsTapped() throws InterruptedException {
        AppDriver app = AppDriver.start();

        app.type("memory");
        assertTrue(app.screenText(), app.screenText().contains(context().getString(R.string.memory_analysis)));
        assertNotNull(find(app.home.getWindow().getDecorView(), lecho.lib.hellocharts.view.LineChartView.class));
        // the newest of the console's floating windows is the memory one
        ViewGroup windows = app.home.findViewById(R.id.new_window_place_holder);
        View memory = windows.getChildAt(windows.getChildCount() - 1);
        View bling = memory.findViewById(R.id.bling);
        // the chart takes one memory reading each half second, on one clock: four or five in two seconds
        lecho.lib.hellocharts.view.LineChartView chart = memory.findViewById(R.id.lineChartView);
        AppDriver.idle(0);
        // Readings are counted over two seconds of real time, with any due tasks run before and
        // after.
        int before = chart.getLineChartData().getLines().get(0).getValues().size();
        Thread.sleep(2000);
        AppDriver.idle(0);
        int readings = chart.getLineChartData().getLines().get(0).getValues().size() - before;
        // At one reading every 500 ms, 2000 ms gives four, or five when a reading falls at both
        // ends; more than five would mean a second clock.
        assertTrue(readings + " readings", readings <= 5);
        // the console frame of the chart grows one step each time the screen is drawn
        android.graphics.Bitmap screen = android.graphics.Bitmap.createBitmap(411, 891, android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 200 && bling.getVisibility() != View.VISIBLE; i++) {
            app.home.getWindow().getDecorView().draw(new android.graphics.Canvas(screen));
            AppDriver.idle(0);
        }
        assertEquals(View.VISIBLE, bling.getVisibility());

        app.endTutorial();
        AppDriver.tap(app.home, bling);
        // the clean runs on the chart's clock, twice a second, until the freed share is reached
        String cleared = context().getString(R.string.memory_cleared);
        TextView status = memory.findViewById(R.id.memory_tv);
        // At most 20 settles, stopping once the status contains the cleared text.
        for (int i = 0; i < 20 && !status.getText().toString().contains(cleared); i++) app.settle();
        // The status may hold no-break spaces (char 160); they become plain spaces before the
        // trimmed text is compared.
        assertEquals(cleared, status.getText().toString().replace((char) 160, ' ').trim());
    }

    /**
     * Both location permissions are granted and GPS has a fresh last known fix, so the pipe goes
     * straight to loading the map image and asks for no permission.
     */
    @Test
    public void locateMeFindsTheDevicePositionAndLoadsItsMap() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8584);
        here.setLongitude(2.2945);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AppDriver app = AppDriver.start();

        app.type("locate me");
        assertTrue(app.screenText(), app.screenText().contains(context().getString(R.string.loading_location_image)));
    }

    /**
     * Nothing is granted, so the pipe asks for fine location; the test answers with the same
     * request code and a denial, then checks the console's message.
     */
    @Test
    public void locateMeRefusedTheLocationSaysPermissionDenied() {
        AppDriver app = AppDriver.start();

        app.type("locate me");
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(app.home).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, asked.requestedPermissions);
        app.home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        app.settle();
        assertTrue(app.consoleText(), app.consoleText().contains("Permission denied."));
    }

    @Test
    public void globeShowsTheGlobeOverTheConsole() {
        AppDriver app = AppDriver.start();

        app.type("globe");
        // The console echoes the typed command after its prompt, then the globe view must be
        // found, and visible, over the console.
        assertTrue(app.consoleText(), app.consoleText().contains("] globe"));
        assertNotNull(find(app.home.getWindow().getDecorView(), GlobeView.class));
    }
}
