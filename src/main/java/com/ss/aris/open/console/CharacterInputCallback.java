/*
 * Single-method callback that the console calls with one typed character as a String.
 */
package com.ss.aris.open.console;

/**
 * Receives the character the user types while the console waits for one.
 */
public interface CharacterInputCallback {
    void onCharacterInput(String character);
}
