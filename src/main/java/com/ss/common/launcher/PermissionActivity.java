/*
 * Runs runtime permission requests one at a time and routes activity results to listeners
 * registered for each launch. requestPermissions answers at once when everything is already
 * granted, starts a system request when none is in flight, or otherwise queues the request.
 * onRequestPermissionsResult delivers the callback for the finished code and then starts one
 * queued request. Both maps are keyed by requestCode: permissionCallbacks holds the in-flight
 * callback plus the queued ones, while pendingPermissions holds only the queued ones, so equal
 * sizes mean nothing is in flight.
 */
package com.ss.common.launcher;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ss.common.Logger;

import java.util.HashMap;
import java.util.Map;

public class PermissionActivity extends AppCompatActivity {

    public interface PermissionCallback2 {
        void onResult(boolean isSucc, boolean isReq);
    }
    
    public interface ActivityResultListener {
        void onActivityResult(int resultCode, Intent data);
    }

    /**
     * Next permission request code, shared as the key of both maps and incremented once per
     * request that is not answered at once.
     */
    private int requestCode = 1;
    private boolean permissionPending = false;
    private Map<Integer, String[]> pendingPermissions = new HashMap<>();
    private Map<Integer, PermissionCallback2> permissionCallbacks = new HashMap<>();
    /**
     * Incremented before each use, so the first startActivityWithResult call uses 8250, the next
     * 8251, and so on.
     */
    private int requestCodeBase = 8249;
    private SparseArray<ActivityResultListener> activityResultListeners = new SparseArray<>();

    public void startActivityWithResult(Intent intent, ActivityResultListener listener) {
        // The listener is removed again after its result is delivered in onActivityResult.
        activityResultListeners.put(++requestCodeBase, listener);
        startActivityForResult(intent, requestCodeBase);
    }

    protected void logDebug(String msg) {
        Logger.d(getClass().getSimpleName(), msg);
    }

    public void requestPermissions(String[] reqs, PermissionCallback2 callback) {
        StringBuilder b = new StringBuilder();

        for (String perm : reqs) {
            b.append(perm);
        }

        Logger.d("DefaultLauncher", "requestPermission: " + b.toString());

        boolean granted = true;
        // Every permission must be granted; an empty array leaves granted true and the callback
        // gets (true, false).
        for (String perm : reqs) {
            granted &= ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED;
        }
        
        // Permission is not granted
        if (!granted) {
            permissionPending = true;
            // Example: the first denied call sees 0 == 0, stores its callback and requests code 1.
            // A second call before the result sees 1 != 0, so it is queued under code 2.
            if (permissionCallbacks.size() == pendingPermissions.size()) {
                permissionCallbacks.put(requestCode, callback);
                ActivityCompat.requestPermissions(this, reqs,
                                           requestCode++);
            } else {
                permissionCallbacks.put(requestCode, callback);
                pendingPermissions.put(requestCode++, reqs);
            }
        } else {
            // isReq is false because no system request was made.
            if (callback != null) callback.onResult(true, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only codes registered by startActivityWithResult have a listener; results for other
        // codes are ignored here.
        ActivityResultListener listener = activityResultListeners.get(requestCode);
        if (listener != null) {
            listener.onActivityResult(resultCode, data);
            activityResultListeners.remove(requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        StringBuilder b = new StringBuilder();
        for (String it : permissions) {
            b.append(it).append(" ");
        }

        for (int grantResult : grantResults) {
            b.append(grantResult).append(" ");
        }

        Logger.d("DefaultLauncher", "onRequestPermissionsResult: " + requestCode + "\n" + b.toString());

        // An empty grantResults array counts as failure; otherwise every entry must be granted.
        boolean isSucc = grantResults.length > 0;
        for (int grantResult : grantResults) {
            isSucc &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        
        // Removing the finished code makes the map sizes equal again, so the requestPermissions
        // call below starts a system request instead of re-queuing.
        PermissionCallback2 callback = permissionCallbacks.remove(requestCode);
        if (callback != null) {
            callback.onResult(isSucc, true);
        }

        if (!pendingPermissions.isEmpty()) {
            // HashMap key order is not insertion order, so queued requests are not necessarily
            // served in the order they arrived.
            Integer inx = pendingPermissions.keySet().iterator().next();
            String[] pendings = pendingPermissions.get(inx);
            PermissionCallback2 pendingCallback = permissionCallbacks.get(inx);

            // Both entries must go before re-entering requestPermissions, which re-checks the
            // permissions and re-adds the callback under a new code if a request is still needed.
            permissionCallbacks.remove(inx);
            pendingPermissions.remove(inx);

            requestPermissions(pendings, pendingCallback);
        }
    }
}
