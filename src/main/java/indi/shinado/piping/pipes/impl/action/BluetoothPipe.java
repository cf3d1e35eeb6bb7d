/*
 * Switches Bluetooth to the state named by the first parameter, or to the opposite of its current
 * state when no parameter is given. doExecute finds the adapter and, from Android 12 on, first
 * asks the console for BLUETOOTH_CONNECT; toggle then works out the target state. Turning it on
 * goes through the system enable request, and turning it off calls disable below Android 13. Every
 * path that can't act falls back to openSettings, and start is the single place that launches
 * activities and turns launch failures into output.
 */
package indi.shinado.piping.pipes.impl.action;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.console.impl.ResultCallback;
import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * "bluetooth [on|off]": turns Bluetooth on (the system asks the user) or off; without a word it
 * switches it. Where apps may no longer switch it off, the Bluetooth settings open.
 */
public class BluetoothPipe extends SimpleActionPipe {

    public BluetoothPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "bluetooth";
    }

    private BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the device has no Bluetooth service or no adapter; doExecute reports this and
        // stops.
        return manager == null ? null : manager.getAdapter();
    }

    @Override
    protected void doExecute(final Pipe pipe, final OutputCallback callback) {
        final BluetoothAdapter adapter = getAdapter();
        if (adapter == null) {
            callback.onOutput("This device has no Bluetooth.");
            return;
        }
        // From Android 12 on, using the adapter needs BLUETOOTH_CONNECT at run time. Without a
        // console nobody can be asked, so toggle runs directly and handles any SecurityException
        // itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && console != null) {
            console.requestPermission(new String[]{Manifest.permission.BLUETOOTH_CONNECT}, new PermissionCallback() {
                @Override
                public void onPermissionResult(boolean granted, boolean dialogShown) {
                    if (granted) {
                        toggle(adapter, pipe, callback);
                    } else {
                        // A refusal still lets the user switch Bluetooth by hand in the settings.
                        openSettings(callback);
                    }
                }
            });
        } else {
            toggle(adapter, pipe, callback);
        }
    }

    private void toggle(BluetoothAdapter adapter, Pipe pipe, final OutputCallback callback) {
        boolean enabled;
        try {
            // isEnabled can throw when the permission is missing, for example when no console
            // could ask for it, and the settings open instead.
            enabled = adapter.isEnabled();
        } catch (SecurityException e) {
            openSettings(callback);
            return;
        }
        String[] params = pipe.getInstruction().params;
        // The default target is the opposite of the current state, and an unknown word such as
        // "maybe" keeps that default. With Bluetooth on, no word gives off and "ON" gives on.
        boolean on = !enabled;
        if (params.length > 0) {
            if ("on".equalsIgnoreCase(params[0])) on = true;
            else if ("off".equalsIgnoreCase(params[0])) on = false;
        }
        // For example, "bluetooth on" while it is already on only reports the state and changes
        // nothing.
        if (on == enabled) {
            callback.onOutput("Bluetooth is " + (enabled ? "on" : "off") + ".");
            return;
        }

        if (on) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            if (console != null) {
                // Through the console the outcome of the system dialog is reported; RESULT_OK
                // means the user agreed.
                console.requestResult(intent, new ResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        callback.onOutput(resultCode == Activity.RESULT_OK ? "Bluetooth is on." : "Bluetooth stays off.");
                    }
                });
            } else {
                // Without a console the request is only launched and no outcome is reported.
                start(intent, callback);
            }
        } else {
            boolean off = false;
            // disable is never called on Android 13 and later, so off stays false there and the
            // settings open. Below that, a false return or a SecurityException also leads to the
            // settings.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                try {
                    off = adapter.disable();
                } catch (SecurityException e) {
                    off = false;
                }
            }
            if (off) {
                callback.onOutput("Bluetooth is off.");
            } else {
                openSettings(callback);
            }
        }
    }

    private void openSettings(OutputCallback callback) {
        start(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS), callback);
    }

    private void start(Intent intent, OutputCallback callback) {
        // Starting an activity from a context that isn't an Activity needs NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            // A missing settings screen and a refused launch both give this same message.
            callback.onOutput("Bluetooth can't be switched here.");
        }
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return android.R.drawable.stat_sys_data_bluetooth;
    }
}
