/*
 * Adds the pipe connected before "add" to the folder held by the pipe with id 18, which is cast to
 * AliasPipe. startExecution skips running the previous pipe and calls doExecute directly.
 * doExecute checks in turn for a previous pipe, the folder pipe and an existing entry, then calls
 * AliasPipe.add and reports the outcome on the console.
 */
package indi.shinado.piping.pipes.impl.manage;

import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.arison.AppResources;

/**
 * "x &gt; add": puts the pipe x in the folder and the dock (x itself is not run).
 */
public class AddPipe extends SimpleActionPipe {

    private static final int ALIAS_ID = 18;

    public AddPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "add";
    }

    /**
     * Goes straight to the action with the pipe before it, without running that pipe.
     */
    @Override
    public void startExecution(Pipe pipe) {
        if (pipe == null) return;
        doExecute(pipe, getConsoleCallback());
    }

    @Override
    protected void doExecute(Pipe pipe, OutputCallback callback) {
        Pipe previous = pipe.getPrevious().get();
        if (previous == null) {
            callback.onOutput("Connect what to add: NAME > add");
            return;
        }
        // A null pipeManager, or no pipe under ALIAS_ID, gives the "no folder" reply instead of an
        // exception.
        AliasPipe alias = pipeManager == null ? null : (AliasPipe) pipeManager.getBasePipeById(ALIAS_ID);
        if (alias == null) {
            callback.onOutput("There is no folder to add to.");
            return;
        }
        if (alias.contains(previous)) {
            callback.onOutput(previous.getDisplayName() + " is in the folder already.");
            return;
        }
        // add returns null for a pipe with neither a base pipe nor an executable, which gives the
        // "can't be added" reply.
        Pipe added = alias.add(previous);
        callback.onOutput(added == null
                ? previous.getDisplayName() + " can't be added."
                : previous.getDisplayName() + " added.");
    }

    /**
     * Follows any pipe but add and remove; doExecute says when it is in the folder already.
     */
    @Override
    protected boolean acceptable(Pipe previous) {
        if (previous == null || previous.getBasePipe() == null || previous.getBasePipe() == this) {
            return false;
        }
        // With add itself and remove both refused, "x > remove > add" cannot be formed.
        return !(previous.getBasePipe() instanceof RemovePipe);
    }

    @Override
    protected int getAcceptTypeOnConnect() {
        return 10;
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return AppResources.DrawableRes.ic_p_add;
    }
}
