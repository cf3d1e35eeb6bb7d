/*
 * Asks the host context to open the theme store, or prints a message when the context can't.
 */
package indi.shinado.piping.pipes.core;

import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.bridge.IConfigBridge;

/**
 * "themes": opens the theme store of the host.
 */
public class ThemesPipe extends SimpleActionPipe {

    public ThemesPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "themes";
    }

    @Override
    protected void doExecute(Pipe pipe, OutputCallback callback) {
        // Only a context that implements IConfigBridge can open the store; any other context gets
        // the message instead.
        if (context instanceof IConfigBridge) {
            ((IConfigBridge) context).store();
        } else {
            callback.onOutput("The theme store opens in the launcher only.");
        }
    }
}
