/*
 * Rewrites line breaks and double spaces as HTML, then hands the text to HtmlHelper.fromHtml.
 */
package com.ss.arison.views;

/**
 * Turns console text with HTML tags (such as &lt;font color="..."&gt;) into styled text, keeping
 * its line breaks and runs of spaces.
 */
public final class HtmlTextParser {

    private HtmlTextParser() {
    }

    public static CharSequence parse(String text) {
        if (text == null) return "";
        String html = text
                .replace("\r\n", "\n")
                .replace("\n", "<br/>")
                .replace("  ", "&#160;&#160;");
        return HtmlHelper.fromHtml(html);
    }
}
