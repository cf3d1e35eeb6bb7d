/*
 * Event object for the EventBus. AliasPipe.add fills pipe with the item of the newly saved entry.
 */
package indi.shinado.piping.pipes.impl.manage;

import com.ss.aris.open.pipes.entity.Pipe;

/**
 * Posted on the EventBus when an entry was added to the folder (and the dock): the alias pipe of
 * the entry.
 */
public class OnAppAddEvent {

    public final Pipe pipe;

    public OnAppAddEvent(Pipe pipe) {
        this.pipe = pipe;
    }
}
