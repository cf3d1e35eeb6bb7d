/*
 * Carries one int style, fixed when the event is made and read from the public final field.
 */
package com.ss.berris.configs;

/**
 * Posted on the EventBus when the user picks another style for notifications shown in the
 * console; the home passes it on to the launcher.
 */
public class NotificationStyleChangeEvent {

    public final int style;

    public NotificationStyleChangeEvent(int style) {
        this.style = style;
    }
}
