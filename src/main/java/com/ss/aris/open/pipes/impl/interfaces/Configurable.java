/*
 * Lets a pipe open the settings for one of its own items.
 */
package com.ss.aris.open.pipes.impl.interfaces;

import com.ss.aris.open.pipes.entity.Pipe;

/**
 * A pipe with settings for an item, opened from the item (e.g. by a long press).
 */
public interface Configurable {
    void config(Pipe pipe);
}
