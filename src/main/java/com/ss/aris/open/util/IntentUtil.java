/*
 * Guesses a MIME type for a file path or URL from its extension. It asks the platform's
 * MimeTypeMap first and falls back to a fixed table of common types.
 */
package com.ss.aris.open.util;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/**
 * Helpers for intents that open files.
 */
public class IntentUtil {

    /**
     * The MIME type of a file path or url, by its extension ("image/jpeg", "video/mp4" ...);
     * "*&#47;*" when it is not known. Never null.
     */
    public static String getMIMEType(String url) {
        if (url == null) return "*/*";
        String path = url;
        // Strips the query and the fragment before looking for the extension, so "a/b.mp4?x=1#t"
        // becomes "a/b.mp4".
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        int hash = path.indexOf('#');
        if (hash >= 0) path = path.substring(0, hash);
        // Only the last path segment counts, so a dot in a folder name such as "dir.v2/file" is
        // not taken as an extension.
        int slash = path.lastIndexOf('/');
        String name = slash >= 0 ? path.substring(slash + 1) : path;
        int dot = name.lastIndexOf('.');
        // No dot, or a dot at the very end, means no extension. ".bashrc" still yields "bashrc",
        // because its dot is not last.
        if (dot < 0 || dot == name.length() - 1) return "*/*";
        // Lower-cased with Locale.ROOT so that "PHOTO.JPG" gives "jpg" whatever the device locale
        // is.
        String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);

        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        // The table is used only when the platform map knows nothing of the extension.
        if (type == null) type = fallback(ext);
        return type == null ? "*/*" : type;
    }

    /**
     * Returns null for unlisted extensions, and getMIMEType turns that null into the wildcard
     * type.
     */
    private static String fallback(String ext) {
        switch (ext) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "bmp":
                return "image/bmp";
            case "mp4":
                return "video/mp4";
            case "3gp":
                return "video/3gpp";
            case "mkv":
                return "video/x-matroska";
            case "webm":
                return "video/webm";
            case "mp3":
                return "audio/mpeg";
            case "wav":
                return "audio/x-wav";
            case "txt":
                return "text/plain";
            case "html":
            case "htm":
                return "text/html";
            case "pdf":
                return "application/pdf";
            case "apk":
                return "application/vnd.android.package-archive";
            case "zip":
                return "application/zip";
            default:
                return null;
        }
    }
}
