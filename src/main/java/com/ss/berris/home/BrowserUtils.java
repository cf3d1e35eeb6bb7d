/*
 * Static helpers that build ACTION_VIEW or ACTION_SENDTO intents and launch them through the
 * private start method. start adds the new-task flag for contexts that are not activities and only
 * logs when no app can handle the intent. getTitle and isValidUrl just inspect strings and launch
 * nothing.
 */
package com.ss.berris.home;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import com.ss.common.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Opens web pages and e-mails in the apps of the device that handle them.
 */
public final class BrowserUtils {

    private BrowserUtils() {
    }

    /** Opens the url in the browser (or the app that handles it). */
    public static void openUrl(Context context, String url) {
        // Null or empty urls return before any intent is built; any other string is parsed as
        // given, with no scheme added.
        if (url == null || url.isEmpty()) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        start(context, intent);
    }

    /**
     * Same as openUrl, with the same rules.
     */
    public static void open(Context context, String url) {
        openUrl(context, url);
    }

    /**
     * Same as openUrl, with the same rules.
     */
    public static void openLink(Context context, String url) {
        openUrl(context, url);
    }

    /** Starts writing an e-mail to the address with the subject and text filled in. */
    public static void sendEmail(Context context, String address, String subject, String text) {
        // The mailto uri limits the handlers to mail apps, and the address also goes into
        // EXTRA_EMAIL as a one-element array.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser, titled with the subject, lets the user pick among mail apps; when there is
        // none, start only logs.
        start(context, Intent.createChooser(intent, subject));
    }

    public static boolean isValidUrl(String url) {
        // matches() needs the whole string to be a web url, so a sentence containing a url returns
        // false.
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * A name for the web address taken from the address itself: its host without "www.", e.g.
     * "https://www.example.com/a?q=1" gives "example.com".
     */
    public static String getTitle(String url) throws UnsupportedEncodingException {
        // Percent escapes are decoded first; a malformed escape makes decode throw
        // IllegalArgumentException, which is not caught here.
        String decoded = URLDecoder.decode(url, "UTF-8");
        Uri uri = Uri.parse(decoded.contains("://") ? decoded : "http://" + decoded);
        String host = uri.getHost();
        // When no host can be read, the decoded text itself is the title.
        if (host == null || host.isEmpty()) {
            return decoded;
        }
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // startActivity throws; an Activity opens the new screen in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.d("BrowserUtils", "no app for " + intent);
        }
    }
}
