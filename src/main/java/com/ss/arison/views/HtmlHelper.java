/*
 * Static wrapper that picks the Html.fromHtml overload by SDK level and reads null as an empty
 * string.
 */
package com.ss.arison.views;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

/**
 * Html.fromHtml on every API level.
 */
public final class HtmlHelper {

    private HtmlHelper() {
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        if (html == null) html = "";
        // From API 24 the flagged overload is used, in legacy mode; older levels take the
        // single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
