/*
 * Puts text on the system clipboard. The text comes from the parameters when the pipe runs on its
 * own, and from the previous pipe's output when it is chained. Both routes end in copy, which
 * writes the clip and reports the copied text back.
 */
package indi.shinado.piping.pipes.impl.action;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * "copy": puts text on the clipboard, the output of the pipe before it ("x &gt; copy") or the
 * words after it ("copy some text").
 */
public class CopyPipe extends SimpleActionPipe {

    public CopyPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "copy";
    }

    @Override
    protected void doExecute(Pipe pipe, OutputCallback callback) {
        // paramsString holds what follows the pipe name; an empty result means nothing was given,
        // so only the usage is shown.
        String text = pipe.getInstruction().paramsString();
        if (text.isEmpty()) {
            callback.onOutput("Nothing to copy. Use: copy TEXT, or PIPE > copy");
            return;
        }
        copy(text, callback);
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        // Null or empty chained input is reported, and the clipboard is left as it was.
        if (input == null || input.isEmpty()) {
            callback.onOutput("Nothing to copy.");
            return;
        }
        copy(input, callback);
    }

    private void copy(String text, OutputCallback callback) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // When the clipboard service is unavailable the call ends with a message and no exception.
        if (clipboard == null) {
            callback.onOutput("The clipboard is not available.");
            return;
        }
        // The label "aris" becomes the clip description, and the text is echoed so the user sees
        // what was stored.
        clipboard.setPrimaryClip(ClipData.newPlainText("aris", text));
        callback.onOutput("Copied: " + text);
    }

    /**
     * "x &gt;" lists "copy" among the pipes that can follow.
     */
    @Override
    protected int getAcceptTypeOnConnect() {
        return 8;
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return android.R.drawable.ic_menu_save;
    }
}
