/*
 * Removes the pipe connected before "remove" through the AliasPipe with id 18. That takes it out
 * of the folder or deletes it when it is a forename item. As in AddPipe, startExecution calls
 * doExecute directly, so the previous pipe is not run.
 */
package indi.shinado.piping.pipes.impl.manage;

import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.arison.AppResources;

/**
 * "x &gt; remove": takes the pipe x out of the folder and the dock, or deletes the alias x (x itself
 * is not run).
 */
public class RemovePipe extends SimpleActionPipe {

    private static final int ALIAS_ID = 18;

    public RemovePipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "remove";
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
            callback.onOutput("Connect what to remove: NAME > remove");
            return;
        }
        AliasPipe alias = pipeManager == null ? null : (AliasPipe) pipeManager.getBasePipeById(ALIAS_ID);
        // A missing folder pipe and a pipe found nowhere both give the same "not in the folder"
        // reply.
        if (alias != null && alias.remove(previous)) {
            callback.onOutput(previous.getDisplayName() + " removed.");
        } else {
            callback.onOutput(previous.getDisplayName() + " is not in the folder.");
        }
    }

    /**
     * Follows any pipe; doExecute says when it is not in the folder.
     */
    @Override
    protected boolean acceptable(Pipe previous) {
        // Unlike AddPipe, it does not exclude add, remove or itself: any pipe with a base pipe is
        // accepted.
        return previous != null && previous.getBasePipe() != null;
    }

    @Override
    protected int getAcceptTypeOnConnect() {
        return 9;
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return AppResources.DrawableRes.ic_close_large;
    }
}
