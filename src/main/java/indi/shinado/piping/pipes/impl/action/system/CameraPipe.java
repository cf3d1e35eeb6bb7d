/*
 * Opens a camera app when the pipe runs, trying the still-image camera intent first and the
 * image-capture intent second. It reports to the output callback only when neither starts.
 */
package indi.shinado.piping.pipes.impl.action.system;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;

import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * "camera": opens the camera app.
 */
public class CameraPipe extends SimpleActionPipe {

    public CameraPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "camera";
    }

    @Override
    protected void doExecute(Pipe pipe, OutputCallback callback) {
        // The && short-circuits, so the capture intent is tried only after the still-image one
        // fails to start, and at most one app opens.
        if (!start(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA))
                && !start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE))) {
            callback.onOutput("No camera app found.");
        }
    }

    private boolean start(Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an Activity.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            return false;
        }
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return android.R.drawable.ic_menu_camera;
    }
}
