package com.ss.berris;

/**
 * Adds the keyboard method (0 the launcher's keyboard, 1 the system input method) to the extended
 * settings.
 */
public interface ExtendedLauncherSettings extends ExtendedSettings {
    void setKeyboardMethod(int method);
    int getKeyboardMethod();
}
