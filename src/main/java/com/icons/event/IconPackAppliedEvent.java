/*
 * Immutable event that carries only the applied pack's package name, set once in the constructor.
 */
package com.icons.event;

/**
 * Posted when the user applied an icon pack.
 */
public class IconPackAppliedEvent {

    /**
     * The package of the icon pack.
     */
    public final String packageName;

    public IconPackAppliedEvent(String packageName) {
        this.packageName = packageName;
    }
}
