/*
 * Holds one push message as final fields. MessagingService builds it from the message data and
 * passes it on, either inside a PushNotificationEvent or as the link of a notification intent. The
 * FLAG_* constants are the numbers that arrive under the data key "flag".
 */
package fcm;

import android.graphics.Bitmap;

/**
 * A push message from Firebase Cloud Messaging as the home shows it: its text, the link it opens
 * and its picture. The FLAG_* values say what a home started from a push should do (the "flag"
 * extra of the home's intent).
 */
public class FcmPayload {

    /** Offer to unlock with points. */
    public static final int FLAG_RESTART = 1;
    /** Run the pushed script. */
    public static final int FLAG_SCRIPT = 2;
    /** Show the themes (push campaign 3). */
    public static final int FLAG_PUSH3 = 3;
    /** Show the themes (push campaign 7). */
    public static final int FLAG_PUSH7 = 7;

    public final String title;
    public final String message;
    /** A web address, or a script for the console. */
    public final String link;
    /** The large picture of the message; null when it has none. */
    public final Bitmap icon;

    /**
     * Any argument may be null. MessagingService passes a null icon, and a null text for each data
     * key that is missing, since Map.get returns null.
     */
    public FcmPayload(String title, String message, String link, Bitmap icon) {
        this.title = title;
        this.message = message;
        this.link = link;
        this.icon = icon;
    }
}
