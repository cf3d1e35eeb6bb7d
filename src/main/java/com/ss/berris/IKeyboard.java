/*
 * Adds two setKeyboardStyle overloads to LauncherSettings, one taking an int style and one a
 * boolean.
 */
package com.ss.berris;

/**
 * A launcher with a keyboard whose look can be changed while it runs.
 */
public interface IKeyboard extends LauncherSettings {

    void setKeyboardStyle(int style);

    /**
     * Shows or hides the symbol keys.
     */
    void setKeyboardStyle(boolean displaySymbols);
}
