package com.ss.arison;

/**
 * A launcher with an app drawer: {@link ActionListener#onComplete()} opens it (the app drawer
 * pipe).
 */
public interface SlotSelectListener extends ActionListener {
}
