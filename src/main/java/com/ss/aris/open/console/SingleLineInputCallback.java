/*
 * Single-method callback that the console calls with one entered line.
 */
package com.ss.aris.open.console;

/**
 * Receives the line the user enters while the console waits for one.
 */
public interface SingleLineInputCallback {
    void onUserInput(String input);
}
