package indi.shinado.piping.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;

import java.net.URI;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Web addresses: recognising them in text and opening them.
 */
public class WebsiteUtil {

    private static final Pattern URL_IN_TEXT = Pattern.compile(
            "((https?://|www\\.)[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-.,@?^=%&:/~+#!*'()\\[\\];]*[\\w\\-@?^=%&/~+#])?)",
            Pattern.CASE_INSENSITIVE);

    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.\\-]*:.*");

    /**
     * Opens the address in a browser (http:// is added when it has no scheme). False when
     * nothing can open it.
     */
    public static boolean start(Context context, String url) {
        if (url == null || url.isEmpty()) return false;
        String address = url.trim();
        if (!SCHEME.matcher(address).matches()) {
            address = "http://" + address;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(address));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Opens a mail app with the address, subject and text filled in.
     */
    public static boolean sendEmail(Context context, String email, String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The chooser is the activity actually started, so it also carries NEW_TASK.
            context.startActivity(Intent.createChooser(intent, "Email to").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The first web address in the text, null when there is none.
     */
    public static String extractUrl(String text) {
        if (text == null) return null;
        Matcher m = URL_IN_TEXT.matcher(text);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }

    /**
     * An http(s) address, or a host name with a dot and no spaces (www.x.com, x.com/path).
     */
    public static boolean isUrl(String text) {
        if (text == null) return false;
        String s = text.trim();
        if (s.isEmpty() || s.contains(" ")) return false;
        String lower = s.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return Patterns.WEB_URL.matcher(s).matches() || s.length() > 8;
        }
        // Checked before the WEB_URL test, so an email address is never taken for a host name.
        if (isEmail(s)) return false;
        return Patterns.WEB_URL.matcher(s).matches() && s.contains(".");
    }

    public static boolean isEmail(String text) {
        if (text == null) return false;
        String s = text.trim();
        if (s.toLowerCase(Locale.ROOT).startsWith("mailto:")) s = s.substring(7);
        return !s.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    /**
     * Text with a scheme that an intent can be made of (tel:, intent:, market:// ...).
     */
    public static boolean isUri(String text) {
        if (text == null) return false;
        String s = text.trim();
        if (s.isEmpty() || s.contains(" ") || !SCHEME.matcher(s).matches()) return false;
        try {
            new URI(s);
            return true;
        } catch (Exception e) {
            // java.net.URI rejects some intent: strings, which are still accepted here; any other
            // parse failure means false.
            return s.startsWith("intent:");
        }
    }

    /**
     * The host without "www.", e.g. "google.com" for https://www.google.com/search?q=x.
     */
    public static String getSimpleHostFromUrl(String url) {
        if (url == null) return "";
        String s = url.trim();
        if (!SCHEME.matcher(s).matches()) s = "http://" + s;
        String host = Uri.parse(s).getHost();
        // With no host, the original untrimmed text comes back; null gives an empty string.
        if (host == null) return url;
        if (host.startsWith("www.")) host = host.substring(4);
        return host;
    }
}
