/*
 * Opens the dialer with a number taken from the instruction's parameters when run alone, or from
 * the previous pipe's output when chained. Both paths meet in dial. A null or blank number opens
 * the dialer empty, and a failure to start it is reported through the callback instead of being
 * thrown.
 */
package indi.shinado.piping.pipes.impl.action.system;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * "phone": opens the dialer, with the number after it ("phone 123") or the output of the pipe
 * before it dialled in.
 */
public class PhonePipe extends SimpleActionPipe {

    public PhonePipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "phone";
    }

    @Override
    protected void doExecute(Pipe pipe, OutputCallback callback) {
        dial(pipe.getInstruction().paramsString(), callback);
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        dial(input, callback);
    }

    private void dial(String number, OutputCallback callback) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        if (number != null && !number.trim().isEmpty()) {
            // Uri.encode escapes the trimmed number, so "123 456" becomes tel:123%20456 and a '#'
            // cannot cut the number short as a URI fragment.
            intent.setData(Uri.parse("tel:" + Uri.encode(number.trim())));
        }
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException | SecurityException e) {
            callback.onOutput("No phone app found.");
        }
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return android.R.drawable.ic_menu_call;
    }
}
