/*
 * Adds a span count setter and getter to the launcher settings.
 */
package com.ss.berris;

public interface ExtendedSettings extends LauncherSettings {

    void setSpanCount(int count);
    int getSpanCount();
}
