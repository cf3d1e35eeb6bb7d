/*
 * Calls NotificationService's listener callbacks directly and checks what Home shows. A
 * notification from an installed app becomes a console feed card and logs a
 * "notification_received" analytics event, and tapping the card opens the link found in its text.
 * A disconnect puts the access warning on screen, and a connect posts the notice with id 1.
 * Console text is captured before each event and passed to settle, which waits for the update.
 */
package indi.shinado.piping.feed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ss.berris.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Notifications posted on the device reach the console's feed through the notification listener. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Test
    public void postedNotificationShowsInTheConsoleFeed() {
        // The posting package is installed before the app starts, under the label "Chatter".
        AppDriver.installApp("com.example.chat", "Chatter");
        AppDriver app = AppDriver.start();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle("Anna").setContentText("Table at eight: https://example.org/menu").build();
        String before = app.consoleText();
        // Arguments in order: package, op package, id 7, no tag, uid 10001, initial pid 0, the
        // notification, this process's user, no override group key, and the post time now.
        service.onNotificationPosted(new StatusBarNotification("com.example.chat", "com.example.chat", 7, null,
                10001, 0, n, Process.myUserHandle(), null, System.currentTimeMillis()));
        app.settle(before);
        assertTrue(app.consoleText(), app.consoleText().contains("Table at eight"));
        boolean logged = false;
        // Scans every logged event; |= keeps a match once found, so the order of events does not
        // matter.
        for (FirebaseAnalytics.Event e : FirebaseAnalytics.getInstance(app.home).getLoggedEvents()) {
            logged |= e.name.equals("notification_received");
        }
        assertTrue(logged);
        // a tap on the card opens the link in its text, not the app
        RecyclerView feed = app.home.getWindow().getDecorView().findViewWithTag("displayView");
        View card = AppDriver.shownWithText(feed, "Table at eight: https://example.org/menu");
        app.endTutorial();
        AppDriver.tap(app.home, card);
        AppDriver.idle(1);
        // The started activity's data is exactly the url cut from the text, ":" and "/menu"
        // included.
        assertEquals("https://example.org/menu", shadowOf(app.home).getNextStartedActivity().getDataString());
    }

    @Test
    public void accessTurnedOffShowsTheWarning() {
        AppDriver app = AppDriver.start();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        String before = app.consoleText();
        // Only the disconnect callback runs; no notification is posted first.
        service.onListenerDisconnected();
        app.settle(before);
        assertTrue(app.screenText(), app.screenText().contains("Notification access is off"));
    }

    @Test
    public void accessTurnedOnTheFirstTimePostsTheNotice() {
        AppDriver app = AppDriver.start();
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onListenerConnected();
        AppDriver.idle(1);
        NotificationManager nm = (NotificationManager) app.home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the notice up by id 1. If it was posted under another id, the lookup returns null
        // and the next line fails.
        Notification notice = shadowOf(nm).getNotification(1);
        assertEquals("Show notifications in the console", shadowOf(notice).getContentTitle().toString());
    }
}
