package com.ss.aris.open.pipes.impl.interfaces;

import com.ss.aris.open.pipes.entity.Pipe;

/**
 * A pipe that offers an item for copied text (e.g. "Go &lt;url&gt;").
 */
public interface ClipboardWatcher {
    /**
     * The item for the copied text, null when the pipe has none for it.
     */
    Pipe onClipboard(String content);
}
