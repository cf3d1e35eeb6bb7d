/*
 * Controls the torch of the first camera that reports a flash unit. onCreate finds the
 * CameraManager and that camera id, and registers a torch callback that keeps torchOn in step with
 * changes made elsewhere; onDestroy unregisters the callback. doExecute takes the wanted state
 * from the first parameter, or flips torchOn, and then calls setTorchMode.
 */
package indi.shinado.piping.pipes.impl.action;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * "flashlight [on|off]": turns the torch on or off; without a word it switches it.
 */
public class FlashPipe extends SimpleActionPipe {

    private CameraManager cameraManager;
    /**
     * Id of the flash camera found by findFlashCamera; null means the device has no usable
     * flashlight.
     */
    private String cameraId;
    /**
     * Last known torch state of cameraId, updated both by the callback and after a successful
     * setTorchMode. It starts false, so a bare "flashlight" turns the torch on unless the callback
     * has reported otherwise.
     */
    private boolean torchOn = false;

    private final CameraManager.TorchCallback torchCallback = new CameraManager.TorchCallback() {
        @Override
        public void onTorchModeChanged(String id, boolean enabled) {
            // Torch events from other cameras are ignored, because only cameraId is ever switched
            // here.
            if (id.equals(cameraId)) torchOn = enabled;
        }
    };

    public FlashPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "flashlight";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        cameraId = findFlashCamera();
        if (cameraManager != null && cameraId != null) {
            // With a null handler the callbacks arrive on the looper of the thread that calls
            // onCreate.
            cameraManager.registerTorchCallback(torchCallback, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraManager != null && cameraId != null) {
            cameraManager.unregisterTorchCallback(torchCallback);
        }
    }

    /**
     * Returns the first id whose FLASH_INFO_AVAILABLE is true. It returns null when no camera has
     * a flash or when the camera service throws, and doExecute then reports that there is no
     * flashlight.
     */
    private String findFlashCamera() {
        if (cameraManager == null) return null;
        try {
            for (String id : cameraManager.getCameraIdList()) {
                Boolean flash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) return id;
            }
        } catch (CameraAccessException | RuntimeException e) {
            return null;
        }
        return null;
    }

    @Override
    protected void doExecute(Pipe pipe, OutputCallback callback) {
        // Sets up lazily when onCreate hasn't run. If the camera service itself is missing, this
        // runs again on every call.
        if (cameraManager == null) onCreate();
        if (cameraId == null) {
            callback.onOutput("This device has no flashlight.");
            return;
        }
        String[] params = pipe.getInstruction().params;
        // As with Bluetooth, no word or an unknown word flips the state, while "on" or "off" in
        // any case sets it.
        boolean on = !torchOn;
        if (params.length > 0) {
            if ("on".equalsIgnoreCase(params[0])) on = true;
            else if ("off".equalsIgnoreCase(params[0])) on = false;
        }
        try {
            cameraManager.setTorchMode(cameraId, on);
            // Recorded only after setTorchMode returns, so a failure leaves the known state as it
            // was.
            torchOn = on;
            callback.onOutput("Flashlight " + (on ? "on" : "off") + ".");
        } catch (CameraAccessException | RuntimeException e) {
            callback.onOutput("The flashlight is not available now.");
        }
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return android.R.drawable.ic_menu_view;
    }
}
