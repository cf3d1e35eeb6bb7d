/*
 * Feeds RemoteMessages directly into MessagingService.onMessageReceived and checks where each ends
 * up. A push can become a card in the running Home's console that opens
 * FirebaseMessageHandleActivity with the link, or a notification whose content intent is delivered
 * to Home and opens the themes dialog for FLAG_PUSH3. With no subscriber left, it becomes a
 * notification that carries the link itself. Subscribers to PushNotificationEvent on the default
 * EventBus survive from earlier tests in the same process, so noHomeListens unregisters them by
 * reflection before the no-home case. Notifications are always read from the shadow
 * NotificationManager, taking the one posted last.
 */
package fcm;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import android.view.View;

import com.google.firebase.messaging.RemoteMessage;
import com.ss.berris.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A push message that arrives while the home runs shows as a card in the console; else as a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * A link push while Home runs: the message text must appear on screen. Tapping its card must
     * then start FirebaseMessageHandleActivity with the "link" extra unchanged.
     */
    @Test
    public void pushMessageShowsItsCardAndTheCardOpensTheLink() {
        AppDriver app = AppDriver.start();
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("/topics/notify")
                .addData("title", "New themes").addData("message", "Three themes landed")
                .addData("link", "https://example.com/themes").build());
        AppDriver.idle(1);
        assertTrue(app.screenText(), app.screenText().contains("Three themes landed"));

        ArrayList<View> found = new ArrayList<>();
        app.home.getWindow().getDecorView().findViewsWithText(found, "Three themes landed", View.FIND_VIEWS_WITH_TEXT);
        View card = found.get(0);
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        app.endTutorial();
        AppDriver.tap(app.home, card);
        AppDriver.idle(1);
        Intent next = shadowOf(app.home).getNextStartedActivity();
        assertEquals(FirebaseMessageHandleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://example.com/themes", next.getStringExtra("link"));
    }

    /**
     * A push with a flag and no link is posted as a notification whose content text is the
     * message. Delivering its content intent to Home as a new intent must show the themes dialog
     * titled "Apply theme".
     */
    @Test
    public void flaggedPushOpensTheHomeWithItsFlag() {
        AppDriver app = AppDriver.start();
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("/topics/notify")
                .addData("title", "Pick a theme").addData("message", "New themes are out")
                .addData("flag", String.valueOf(FcmPayload.FLAG_PUSH3)).build());
        NotificationManager nm = (NotificationManager) app.home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the last entry, since earlier notifications may already be on the shadow manager.
        Notification posted = shadowOf(nm).getAllNotifications().get(shadowOf(nm).getAllNotifications().size() - 1);
        assertEquals("New themes are out", shadowOf(posted).getContentText().toString());

        Intent tapped = shadowOf(posted.contentIntent).getSavedIntent();
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(app.home, tapped);
        AppDriver.idle(1);
        Dialog themes = ShadowDialog.getLatestDialog();
        assertTrue(themes.isShowing());
        assertEquals("Apply theme", ((TextView) themes.findViewById(com.ss.a2is.aron.R.id.promotion_title)).getText().toString());
    }

    /**
     * With no subscriber on the bus, the same link push becomes a notification, and the link
     * travels as the "link" extra of its content intent. The service's own NotificationManager is
     * used because no app is started.
     */
    @Test
    public void linkPushWhileNoHomeRunsOpensItsLinkFromTheNotification() throws Exception {
        noHomeListens();
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("/topics/notify")
                .addData("title", "New themes").addData("message", "Three themes landed")
                .addData("link", "https://example.com/themes").build());
        NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getAllNotifications().get(shadowOf(nm).getAllNotifications().size() - 1);
        Intent tapped = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals("https://example.com/themes", tapped.getStringExtra("link"));
    }

    /** Homes of earlier tests in this process stay subscribed (a device would have closed them): unsubscribes them. */
    @SuppressWarnings("unchecked")
    private static void noHomeListens() throws Exception {
        // Reads EventBus's private map from event class to subscription list, and each
        // subscription's private "subscriber" field, so this depends on those internal field
        // names. A null list means nothing ever subscribed, and the loop does nothing. The list is
        // copied because unregister removes entries from the live list while it is being iterated.
        Field byType = EventBus.class.getDeclaredField("subscriptionsByEventType");
        byType.setAccessible(true);
        List<Object> subscriptions = ((Map<Class<?>, List<Object>>) byType.get(EventBus.getDefault())).get(PushNotificationEvent.class);
        for (Object s : subscriptions == null ? new ArrayList<>() : new ArrayList<>(subscriptions)) {
            Field subscriber = s.getClass().getDeclaredField("subscriber");
            subscriber.setAccessible(true);
            EventBus.getDefault().unregister(subscriber.get(s));
        }
    }
}
