package com.ss.berris;

/**
 * A host that creates dialogs for the launcher it carries (in its own theme and window).
 */
public interface IDialog extends DialogProvider {
}
