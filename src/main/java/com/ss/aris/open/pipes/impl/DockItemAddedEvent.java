/*
 * Immutable event that carries the Pipe added to the dock, fixed when it is constructed.
 */
package com.ss.aris.open.pipes.impl;

import com.ss.aris.open.pipes.entity.Pipe;

public final class DockItemAddedEvent {
    private final Pipe item;

    public final Pipe getItem() {
        return this.item;
    }

    public DockItemAddedEvent(Pipe item) {
        this.item = item;
    }
}
