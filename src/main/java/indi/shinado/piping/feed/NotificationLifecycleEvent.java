/*
 * Event value carrying only the access status, one of the two constants.
 */
package indi.shinado.piping.feed;

/**
 * Notification access was turned on (status 1) or off (-1).
 */
public class NotificationLifecycleEvent {

    public static final int STATUS_ENABLED = 1;
    public static final int STATUS_DISABLED = -1;

    public int status;

    public NotificationLifecycleEvent(int status) {
        this.status = status;
    }
}
