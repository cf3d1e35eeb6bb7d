/*
 * OverlayPipe splits doExecute on whether the item's instruction has parameters. Its subclasses
 * must implement onParamsEmpty and may also override onParamsNotEmpty.
 */
package com.ss.aris.open.pipes.action;

import com.ss.aris.open.pipes.entity.Pipe;

/**
 * An action that shows a view over the console. Run without parameters it shows its view
 * ({@link #onParamsEmpty}); with parameters after its name it goes to
 * {@link #onParamsNotEmpty}, which does the same unless overridden.
 */
public abstract class OverlayPipe extends SimpleActionPipe {

    public OverlayPipe(int id) {
        super(id);
    }

    @Override
    protected void doExecute(Pipe pipe, OutputCallback callback) {
        // The parameters come from the instruction the item was found by. An item with no
        // instruction gets an empty one and takes the empty path.
        if (pipe.getInstruction().isParamsEmpty()) {
            onParamsEmpty(pipe, callback);
        } else {
            onParamsNotEmpty(pipe, callback);
        }
    }

    public abstract void onParamsEmpty(Pipe pipe, OutputCallback callback);

    public void onParamsNotEmpty(Pipe pipe, OutputCallback callback) {
        onParamsEmpty(pipe, callback);
    }
}
