/*
 * Locks the console, then turns the display off through DevicePolicyManager.lockNow with
 * LockAdminReceiver as the administrator. doExecute gives lockConsole a follow-up that waits
 * SETTLE_DELAY and skips the screen-off when the screen came on within SCREEN_ON_GRACE, as
 * recorded by a screen-on receiver registered in onCreate. lockScreen locks at once when the
 * administrator is active. Otherwise, from an Activity context, it starts the add-admin request
 * under REQUEST_ADD_ADMIN.
 */
package indi.shinado.piping.pipes.impl.action;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ss.aris.open.pipes.entity.Pipe;

/**
 * "screen lock": locks the console (as "lock") and, once it is locked, turns the screen off as
 * a device administrator. The first time, the system asks the user to let the launcher lock the screen;
 * the launcher turns it off once allowed (request code 1023).
 * <p>
 * Right after the screen came on (the console locking itself then) the screen is left on.
 */
public class SLockPipe extends LockPipe {

    /**
     * The request the host answers by turning the screen off once the administrator is added.
     */
    public static final int REQUEST_ADD_ADMIN = 1023;
    /**
     * Milliseconds after a screen-on event during which the screen is not turned off.
     */
    private static final long SCREEN_ON_GRACE = 2000;
    /**
     * Milliseconds the follow-up waits so that the screen-on broadcast can update screenOnAt
     * before it is checked.
     */
    private static final long SETTLE_DELAY = 300;

    /**
     * Time of the last screen-on on the elapsedRealtime clock. It is 0 until the first event, so
     * the check passes whenever the device has been up for more than 2000 ms.
     */
    private long screenOnAt = 0;
    /**
     * Handler on the main looper, so the delayed check runs on the main thread whichever thread
     * runs the follow-up.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // elapsedRealtime keeps counting during deep sleep and ignores wall-clock changes, so
            // the difference checked later is the real time since the screen came on.
            screenOnAt = SystemClock.elapsedRealtime();
        }
    };

    public SLockPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "screen lock";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered in code because ACTION_SCREEN_ON reaches only receivers registered at run
        // time; it stays registered until onDestroy.
        context.registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, and that case is ignored.
        try {
            context.unregisterReceiver(screenOnReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    @Override
    protected void doExecute(Pipe pipe, final OutputCallback callback) {
        // The follow-up runs only once the console is locked, which may be after the user has set
        // a password.
        lockConsole(callback, new Runnable() {
            @Override
            public void run() {
                // the screen-on broadcast that may have started this reaches every receiver first
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Screen on at 10,000 ms and check at 10,300 ms: 300 is not over 2000, so
                        // the screen stays on. At 12,500 ms the difference is 2,500, so the screen
                        // goes off.
                        if (SystemClock.elapsedRealtime() - screenOnAt > SCREEN_ON_GRACE) {
                            lockScreen(callback);
                        }
                    }
                }, SETTLE_DELAY);
            }
        });
    }

    private void lockScreen(OutputCallback callback) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName admin = new ComponentName(context, LockAdminReceiver.class);
        if (dpm == null) {
            callback.onOutput("The screen can't be locked here.");
            return;
        }
        // With the administrator active, lockNow turns the screen off at once; a SecurityException
        // from it is reported as a message.
        if (dpm.isAdminActive(admin)) {
            try {
                dpm.lockNow();
            } catch (SecurityException e) {
                callback.onOutput("The screen can't be locked here.");
            }
            return;
        }
        // The add-admin screen needs startActivityForResult, which only an Activity has, so other
        // contexts just get a message.
        if (!(context instanceof Activity)) {
            callback.onOutput("Allow the launcher to lock the screen from the launcher.");
            return;
        }
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Lets the launcher turn the screen off when you lock it.");
        // Nothing more happens here; turning the screen off after the user agrees is left to
        // whoever handles REQUEST_ADD_ADMIN.
        try {
            ((Activity) context).startActivityForResult(intent, REQUEST_ADD_ADMIN);
        } catch (ActivityNotFoundException e) {
            callback.onOutput("The screen can't be locked here.");
        }
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return android.R.drawable.ic_lock_lock;
    }
}
