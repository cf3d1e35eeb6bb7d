/*
 * Display side of the input line: the console pushes the typed text, enter presses and cursor
 * blinking to it.
 */
package com.ss.aris.open.console.impl;

/**
 * The view that shows the line being typed.
 */
public interface IInputView {

    /**
     * Shows the text typed so far.
     */
    void validateInput(CharSequence text);

    void onEnter();

    /**
     * Starts blinking the cursor.
     */
    void startTicking();

    void stopTicking();
}
