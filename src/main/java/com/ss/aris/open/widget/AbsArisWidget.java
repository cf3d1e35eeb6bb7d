/*
 * Turns device state into callbacks for a widget. start registers one broadcast receiver for
 * battery, Wi-Fi and Bluetooth changes, plus one interval task that ticks every second. Each tick
 * refreshes the time, refreshes the date when the formatted day changes, and reports the RAM
 * percent on every tenth tick. The tick task pauses and resumes with the view through
 * BaseArisView, while the receiver stays registered until onDestroy. Subclasses only implement the
 * refresh and on...Changed callbacks, which run on the main thread.
 */
package com.ss.aris.open.widget;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.StatFs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Widget fed with the device's state: once started it gets the time every second, the date when
 * the day changes, the memory every ten seconds, and battery, Wi-Fi and Bluetooth changes as the
 * system broadcasts them.
 */
public abstract class AbsArisWidget extends ArisWidget {

    private static final long TICK = 1000L;
    private static final int MEMORY_EVERY_TICKS = 10;

    /**
     * The formatted day is compared between ticks; a change in it is what triggers refreshDate.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    /**
     * Starts empty so the first tick always differs and refreshes the date.
     */
    private String lastDay = "";
    /**
     * Counts ticks since start. Memory is read when the count is a multiple of MEMORY_EVERY_TICKS,
     * that is, at ticks 0, 10, 20 and so on.
     */
    private int ticks = 0;
    private boolean started = false;
    private boolean receiverRegistered = false;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (level >= 0 && scale > 0) {
                    // Scales the level to a percent, so level 45 of scale 50 gives 90. Skipped
                    // when either extra is missing.
                    onBatteryPercentChanged((int) (100f * level / scale));
                }
                // The status is sent even when the level is missing, and unknown status codes
                // reach the callback as null.
                onBatteryStatusChanged(batteryStatus(intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)));
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                onWiFiStatusChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
            } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
                int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, Integer.MIN_VALUE);
                // The MIN_VALUE default marks a missing extra, so no signal is reported without a
                // reading.
                if (rssi != Integer.MIN_VALUE) {
                    // With 100 levels, the RSSI is mapped to a level from 0 to 99.
                    onWiFiSignalChanged(WifiManager.calculateSignalLevel(rssi, 100));
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                onBluetoothStatusChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                if (rssi != Short.MIN_VALUE) {
                    // Passed on as raw dBm, unlike the Wi-Fi signal, which is a level.
                    onBluetoothSignalChanged(rssi);
                }
            }
        }
    };

    /**
     * Maps BatteryManager status codes to the labels listed on onBatteryStatusChanged; any other
     * code gives null.
     */
    private static String batteryStatus(int status) {
        switch (status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "Charging";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return "Discharging";
            case BatteryManager.BATTERY_STATUS_FULL:
                return "Full";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "Not charging";
            default:
                return null;
        }
    }

    /**
     * Starts the updates; later calls only refresh the time, date and memory at once.
     */
    public void start() {
        // The first call sets up the receiver and the ticking task; registerIntervalTask posts the
        // first tick at once unless the view is paused.
        if (!started) {
            started = true;
            registerReceiver();
            registerIntervalTask(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    tick();
                    return Unit.INSTANCE;
                }
            }, TICK);
        } else {
            // Resetting both values makes the direct tick below refresh the date and memory as
            // well as the time.
            lastDay = "";
            ticks = 0;
            tick();
        }
    }

    private void tick() {
        String day = dayFormat.format(new Date());
        if (!day.equals(lastDay)) {
            lastDay = day;
            refreshDate();
        }
        if (ticks % MEMORY_EVERY_TICKS == 0) {
            refreshMemory(getAvailableMemory());
        }
        ticks++;
        // The time is refreshed on every tick, after any date or memory update.
        refreshTime();
    }

    private void registerReceiver() {
        // Guards against registering the same receiver twice.
        if (receiverRegistered) return;
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        // The battery broadcast is sticky, so the first battery values arrive right away.
        getContext().registerReceiver(receiver, filter);
        receiverRegistered = true;
    }

    /**
     * Percent of RAM still available.
     */
    private int getAvailableMemory() {
        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return 0;
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(info);
        // Guards the division when the total is not reported.
        if (info.totalMem <= 0) return 0;
        // Computed in float and truncated, so 1.5 GB free of 6 GB gives 25.
        return (int) (100f * info.availMem / info.totalMem);
    }

    /**
     * Percent of external storage still available, 0 when it is not mounted.
     */
    public int getAvailableExternalMemory() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) return 0;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long total = stat.getBlockCountLong();
        if (total <= 0) return 0;
        // Uses block counts instead of bytes; the ratio is the same because all blocks are one
        // size. 250 free of 1000 gives 25.
        return (int) (100f * stat.getAvailableBlocksLong() / total);
    }

    @Override
    public void onDestroy() {
        // The base class stops the tick task first; then the receiver is removed.
        super.onDestroy();
        if (receiverRegistered) {
            try {
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which is swallowed here.
                getContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // already unregistered
            }
            receiverRegistered = false;
        }
        // Cleared so a later start registers the receiver and the tick task again.
        started = false;
    }

    public abstract void refreshTime();

    public abstract void refreshDate();

    /**
     * @param p percent of memory available
     */
    public abstract void refreshMemory(int p);

    /**
     * @param status "Charging", "Discharging", "Full", "Not charging", or null when unknown
     */
    public abstract void onBatteryStatusChanged(String status);

    public abstract void onBatteryPercentChanged(int p);

    /**
     * @param status one of WifiManager.WIFI_STATE_*
     */
    public abstract void onWiFiStatusChanged(int status);

    /**
     * @param p signal level from 0 to 99
     */
    public abstract void onWiFiSignalChanged(int p);

    /**
     * @param status one of BluetoothAdapter.STATE_*
     */
    public abstract void onBluetoothStatusChanged(int status);

    /**
     * @param p signal strength (RSSI, dBm) of a Bluetooth device found nearby
     */
    public abstract void onBluetoothSignalChanged(int p);
}
