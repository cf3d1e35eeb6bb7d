package com.ss.berris;

/**
 * A keyboard that can be swapped for the system input method (ExtendedLauncherSettings.setKeyboardMethod).
 */
public interface IKeyboardV26 extends IKeyboardV24, ExtendedLauncherSettings {
}
