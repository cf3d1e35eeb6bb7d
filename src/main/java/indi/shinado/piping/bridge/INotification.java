/*
 * Receives notification traffic for a launcher's console: single notification events, changes in
 * notification access, and changes to the notification style, which is given as an int code.
 */
package indi.shinado.piping.bridge;

import indi.shinado.piping.feed.NotificationEvent;
import indi.shinado.piping.feed.NotificationLifecycleEvent;

/**
 * A launcher that shows the device's notifications in its console.
 */
public interface INotification {

    void onNotificationEvent(NotificationEvent event);

    /**
     * Notification access was enabled (status 1) or disabled (-1).
     */
    void onNotificationLifecycleEvent(NotificationLifecycleEvent event);

    void onNotificationStyleChanged(int style);
}
