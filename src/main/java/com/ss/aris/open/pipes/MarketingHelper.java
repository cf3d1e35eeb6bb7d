/*
 * MarketingHelper wraps scripts (PRI values) in default AES encryption for sharing.
 * appendPRIWithEncryption encrypts on a background thread and builds a shareable text with the
 * encrypted value between '%' marks, followed by a store link whose referrer carries the same
 * value. It delivers that text on the main thread. decrypt turns such a value back into the
 * script.
 */
package com.ss.aris.open.pipes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.aris.open.pipes.pri.PRI;
import com.ss.common.util.AesCipher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Scripts passed between users in encrypted form: a shared text carries a script encrypted
 * between '%' marks (read back by the feed) and a store link whose install referrer is
 * "encrypted=&lt;script&gt;" (read back by the host after installing).
 */
public class MarketingHelper {

    public interface OnEncryptedCallback {
        void onEncrypted(String text);
    }

    /**
     * The script of an encrypted value, empty when it cannot be decrypted.
     */
    public static String decrypt(String encrypted) {
        // Null or empty input returns "" without calling the cipher.
        if (encrypted == null || encrypted.isEmpty()) return "";
        String plain = AesCipher.decryptWithDefaults(encrypted);
        // A failed decryption comes back as "", never null.
        return plain == null ? "" : plain;
    }

    public static String encrypt(String plain) {
        return AesCipher.encryptWithDefaults(plain);
    }

    /**
     * Makes the text to share for a script, encrypting it off the main thread; the callback gets
     * the text on the main thread. The text is the same when an image goes with it.
     */
    public static void appendPRIWithEncryption(final Context context, final PRI pri, final boolean withImage,
                                               final OnEncryptedCallback callback) {
        // The handler is bound to the main looper explicitly, so callers on any thread get the
        // callback on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                String encrypted = encrypt(pri.toString());
                // When encryption gives null, the plain script is shared as is, without the '%'
                // marks or the link.
                final String text = encrypted == null ? pri.toString() : buildText(context, encrypted);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed, and the work then ends silently.
                        if (callback != null) callback.onEncrypted(text);
                    }
                });
            }
        }.start();
    }

    /**
     * "%ENCRYPTED%&amp;" (the trailing '&amp;' keeps what follows out of the script's values) and
     * the store link of the app.
     */
    private static String buildText(Context context, String encrypted) {
        // The link points to the store page of the running app's own package.
        String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
        try {
            // The referrer value is URL-encoded so that the '=' and any '&' or '+' inside it do
            // not break the link's query.
            link += "&referrer=" + URLEncoder.encode("encrypted=" + encrypted, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so in practice the referrer is always added.
            e.printStackTrace();
        }
        // For encrypted "E" the text is "%E%&", a newline, then the link ending in
        // "&referrer=encrypted%3DE".
        return "%" + encrypted + "%&\n" + link;
    }
}
