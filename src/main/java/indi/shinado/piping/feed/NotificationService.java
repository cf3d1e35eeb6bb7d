/*
 * Turns Android's notification listener callbacks into posts on the default EventBus, so
 * subscribers get notifications as events. Connecting and disconnecting each post a lifecycle
 * event with the matching status. Every posted notification is reduced to its package, title, text
 * and content intent and posted as one event.
 */
package indi.shinado.piping.feed;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import org.greenrobot.eventbus.EventBus;

/**
 * The notification listener the user grants notification access to: passes each notification
 * posted on the device to the home (NotificationEvent), and says when access is turned on or off
 * (NotificationLifecycleEvent).
 */
public class NotificationService extends NotificationListenerService {

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        EventBus.getDefault().post(new NotificationLifecycleEvent(NotificationLifecycleEvent.STATUS_ENABLED));
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        EventBus.getDefault().post(new NotificationLifecycleEvent(NotificationLifecycleEvent.STATUS_DISABLED));
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        Bundle extras = notification.extras;
        // Either extra may be missing, so both can be null; toString drops any styling spans, so
        // subscribers get plain Strings.
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        EventBus.getDefault().post(new NotificationEvent(sbn.getPackageName(),
                title == null ? null : title.toString(), text == null ? null : text.toString(),
                notification.contentIntent));
    }
}
