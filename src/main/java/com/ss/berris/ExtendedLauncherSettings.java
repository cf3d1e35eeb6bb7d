package com.ss.berris;

/**
 * Adds a theme index to the extended settings.
 */
public interface ExtendedLauncherSettings extends ExtendedSettings {
    void setTheme(int index);
    int getTheme();
}
