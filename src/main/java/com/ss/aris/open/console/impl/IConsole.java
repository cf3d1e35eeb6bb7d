package com.ss.aris.open.console.impl;

/**
 * What an input device (keyboard, input method) tells the console while the user types.
 */
public interface IConsole {

    /**
     * Enter was pressed.
     */
    void onEnter();

    /**
     * The input line changed from the first text to the second.
     */
    void onSearching(String previous, String current);

    /**
     * A key was typed: the last character of the input line.
     */
    void onInput(String key);

    /**
     * Selects the previous result.
     */
    void onUpArrow();

    /**
     * Selects the next result.
     */
    void onDownArrow();
}
