/*
 * Event object for the EventBus. AliasPipe.remove fills pipe with the removed entry's item, built
 * before the row is deleted.
 */
package indi.shinado.piping.pipes.impl.manage;

import com.ss.aris.open.pipes.entity.Pipe;

/**
 * Posted on the EventBus when an entry was removed from the folder (and the dock): the alias pipe
 * of the entry.
 */
public class OnAppRemoveEvent {

    public final Pipe pipe;

    public OnAppRemoveEvent(Pipe pipe) {
        this.pipe = pipe;
    }
}
