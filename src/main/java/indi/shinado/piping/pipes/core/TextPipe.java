/*
 * Echoes its executable as output, and when it is fed input it appends that text after the input.
 */
package indi.shinado.piping.pipes.core;

import com.ss.aris.open.pipes.action.GhostActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * Text as a pipe (pipe://id=3/exe=TEXT): its output is its executable, so scripts can feed
 * typed text into other pipes ("text&gt;pipe").
 */
public class TextPipe extends GhostActionPipe {

    public TextPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "text";
    }

    @Override
    protected void doExecute(Pipe pipe, OutputCallback callback) {
        callback.onOutput(pipe.getExecutable());
    }

    /**
     * Text run on the output of another pipe: the input followed by the text.
     */
    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        String text = pipe.getExecutable();
        // An empty executable passes the input through unchanged: input "hello" with text "world"
        // gives "hello world", and with text "" it gives "hello".
        callback.onOutput(text.isEmpty() ? input : input + " " + text);
    }
}
