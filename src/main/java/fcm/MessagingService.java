/*
 * Turns each data message into an FcmPayload plus an int flag, then chooses between an EventBus
 * post and a system notification. Every notification uses PendingIntent request code 0 and
 * notification id 2. A new push therefore replaces the notification already shown, and
 * FLAG_UPDATE_CURRENT overwrites the extras of the earlier pending intent.
 */
package fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ss.berris.home2.Home;
import com.ss.common.NotificationHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

/**
 * Receives the push messages of the topics the home subscribes to (data keys title, message, link,
 * flag). A message with a flag (FcmPayload.FLAG_*) says what the home should do when it is opened
 * from the push, so it is posted as a system notification whose tap opens the home with that flag.
 * Any other message goes, while a home runs, to it as a PushNotificationEvent and shows as a card in
 * the console; with no home running it is posted as a system notification whose tap opens its link
 * (FirebaseMessageHandleActivity).
 */
public class MessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        FcmPayload payload = new FcmPayload(data.get("title"), data.get("message"), data.get("link"), null);
        int flag = 0;
        try {
            // A missing or non-numeric flag leaves 0. Integer.parseInt(null) also throws
            // NumberFormatException, so a missing key is caught here too.
            flag = Integer.parseInt(data.get("flag"));
        } catch (NumberFormatException ignored) {
        }

        // Only flag 0 can be delivered on the bus, and only when a subscriber exists; without one,
        // the message falls through to a notification.
        if (flag == 0 && EventBus.getDefault().hasSubscriberForEvent(PushNotificationEvent.class)) {
            EventBus.getDefault().post(new PushNotificationEvent(payload, flag));
            return;
        }

        // With flag 0, the tap goes through FirebaseMessageHandleActivity with the link. With any
        // other flag it opens Home directly, and the "flag" extra below tells Home what to do.
        Intent intent = flag == 0 ? FirebaseMessageHandleActivity.createIntent(this, payload) : new Intent(this, Home.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("flag", flag);
        // Because the request code is the same for every push, the intent of a newer notification
        // replaces the older one's extras rather than adding a second pending intent.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder b = NotificationHelper.Companion.buildNotification(this);
        b.setAutoCancel(true);
        b.setSmallIcon(com.ss.arison.R.drawable.ic_launcher);
        b.setContentTitle(payload.title);
        b.setContentText(payload.message);
        b.setContentIntent(pi);
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(2, b.build());
        }
    }
}
