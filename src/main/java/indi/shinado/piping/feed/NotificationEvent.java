/*
 * Plain holder for one posted notification's source package, title, text and tap action, set by
 * the constructor and read through public fields.
 */
package indi.shinado.piping.feed;

import android.app.PendingIntent;

/**
 * A notification posted on the device, to be shown in the console.
 */
public class NotificationEvent {

    /**
     * The package of the app that posted it.
     */
    public String pkg;
    /**
     * Null when the notification had no title; content likewise without text.
     */
    public String title;
    public String content;
    /**
     * What tapping the notification does; may be null.
     */
    public PendingIntent intent;

    public NotificationEvent(String pkg, String title, String content, PendingIntent intent) {
        this.pkg = pkg;
        this.title = title;
        this.content = content;
        this.intent = intent;
    }
}
