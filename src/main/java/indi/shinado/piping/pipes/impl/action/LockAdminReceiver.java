package indi.shinado.piping.pipes.impl.action;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device administrator the screen lock ({@link SLockPipe}) turns the screen off with; it asks
 * for the force-lock policy only.
 */
public class LockAdminReceiver extends DeviceAdminReceiver {
}
