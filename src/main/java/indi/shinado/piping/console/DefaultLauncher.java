/*
 * Adds permission and activity-result handling to the input launcher. Permission requests run one
 * at a time: one that is not granted is sent at once if none is in flight and is queued otherwise.
 * Each result fires its callback and then sends queued requests until one is in flight again.
 * Activity results are matched to callbacks by a separate counter. On resume, a pending permission
 * flag skips the post-resume hook once, and system readiness is passed on to goodToGo.
 */
package indi.shinado.piping.console;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.console.impl.ResultCallback;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.util.Logger;

import indi.shinado.piping.pipes.impl.search.ContactPipe;

import java.util.HashMap;
import java.util.Map;

public abstract class DefaultLauncher extends DefaultInputLauncher {

    protected SharedPreferences clipboardPref;

    public DefaultLauncher() {
        super();
    }

    /**
     * Request codes start at 1 and increase with each request, whether sent right away or queued;
     * queued ones get a fresh code when they are sent.
     */
    private int permissionRequestCode = 1;
    /**
     * Set whenever a request needs the system dialog; the next resume that is not the first clears
     * it instead of calling doPostResume, treating that resume as the return from the dialog.
     */
    private boolean requestingPermission = false;
    private Map<Integer, String[]> permissionsMap = new HashMap<>();
    /**
     * A sent request has a callback but no permissions entry, while a queued one has both, so
     * permissionCallbacks.size() minus permissionsMap.size() is the number of requests in flight;
     * equal sizes mean none is waiting on the dialog.
     */
    private Map<Integer, PermissionCallback> permissionCallbacks = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        clipboardPref = getSharedPreferences("clipboard", MODE_PRIVATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        StringBuilder sb = new StringBuilder();
        for (String permission : permissions) {
            sb.append(permission).append(" ");
        }
        for (int grantResult : grantResults) {
            sb.append(grantResult).append(" ");
        }

        Logger.d("DefaultLauncher", "onRequestPermissionsResult: " + requestCode +"\n"+ sb.toString());

        // An empty result means the request was interrupted; it counts as not granted and the
        // queue still advances.
        boolean b = grantResults.length > 0;
        for (int grantResult : grantResults) {
            // The group counts as granted only if every result is PERMISSION_GRANTED.
            b = b & (grantResult == PackageManager.PERMISSION_GRANTED);
        }
        PermissionCallback callback = permissionCallbacks.remove(requestCode);
        if (callback != null) {
            callback.onPermissionResult(b, true);
        }

        // start the next queued permission request, if any
        while (!permissionsMap.isEmpty() && permissionCallbacks.size() == permissionsMap.size()) {
            // HashMap keys have no guaranteed order, so queued requests need not go out in
            // request-code order. An already granted set answers its callback at once and the loop
            // goes on; one that needs the dialog leaves an in-flight callback, which ends the
            // loop.
            int k = permissionsMap.keySet().iterator().next();
            String[] v = permissionsMap.get(k);
            PermissionCallback cb = permissionCallbacks.get(k);

            permissionCallbacks.remove(k);
            permissionsMap.remove(k);

            if (v != null) {
                requestPermission(v, cb);
            }
        }

    }

    @Override
    public void onSystemReady() {
        super.onSystemReady();

        goodToGo();
    }

    protected abstract void goodToGo();

    @Override
    public void requestOnResume(Intent intent, ResultCallback callback) {

    }

    protected BasePipe getContactPipe() {
        return new ContactPipe(1);
    }

    @Override
    public void requestPermission(String[] permission, PermissionCallback callback) {
        StringBuilder sb = new StringBuilder();
        for (String s : permission) {
            sb.append(s);
        }
        Logger.d("DefaultLauncher", "requestPermission: " + sb.toString());
        // Stays 1 only if every permission is already granted; one denied entry among three makes
        // it 0, and an empty array leaves it 1.
        int i = 1;
        for (String s : permission) {
            i &= ContextCompat.checkSelfPermission(that, s) == PackageManager.PERMISSION_GRANTED ? 1 : 0;
        }
        if (i == 0) {
            requestingPermission = true;
            // Nothing in flight: send now and store only the callback, so the sizes differ until
            // the result arrives.
            if (permissionCallbacks.size() == permissionsMap.size()) {
                permissionCallbacks.put(permissionRequestCode, callback);
                ActivityCompat.requestPermissions(that, permission, permissionRequestCode++);
            } else {
                permissionCallbacks.put(permissionRequestCode, callback);
                permissionsMap.put(permissionRequestCode++, permission);
            }

        } else {
            // Already granted: the callback gets true with false as its second argument, whereas
            // onRequestPermissionsResult passes true there.
            if (callback != null) {
                callback.onPermissionResult(true, false);
            }
        }
    }

    /**
     * Incremented before each use, so the first startActivityForResult gets 0x2039 + 1; these
     * codes are kept apart from the permission codes.
     */
    private int requestCode = 0x2039;

    private SparseArray<ResultCallback> resultCallbacks = new SparseArray<>();

    @Override
    public void requestResult(Intent intent, ResultCallback callback) {
        requestCode++;
        resultCallbacks.put(requestCode, callback);
        that.startActivityForResult(intent, requestCode);
    }

    @Override
    public void resume(boolean firstTime) {
        Logger.d("DefaultLauncher", "resume: " + firstTime);

        // doResume always runs and is told whether a permission request was pending; the first
        // resume never reaches doPostResume.
        doResume(firstTime, requestingPermission);

        if (!firstTime) {
            if (requestingPermission) {
                requestingPermission = false;
            } else {
                Logger.d("DefaultLauncher", "doPostResume: " + false);
                doPostResume(false);
            }
        }

    }

    protected void doResume(boolean firstTime, boolean backFromPermissionGranting) {

    }

    protected void doPostResume(boolean requestingPermission) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unknown codes are ignored; a matched callback fires once and is then dropped.
        ResultCallback callback = resultCallbacks.get(requestCode);

        if (callback != null) {
            callback.onActivityResult(resultCode, data);
            resultCallbacks.remove(requestCode);
        }
    }
}
