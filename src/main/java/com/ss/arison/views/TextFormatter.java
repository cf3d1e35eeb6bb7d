/*
 * Chooses between HtmlTextParser and the raw string, depending on whether hasTags finds one of a
 * fixed list of tag substrings.
 */
package com.ss.arison.views;

/**
 * Formats a line of console output for display: text with HTML tags is styled, other text is
 * shown as it is.
 */
public final class TextFormatter {

    private TextFormatter() {
    }

    public static CharSequence format(String text) {
        if (text == null) return "";
        if (hasTags(text)) {
            return HtmlTextParser.parse(text);
        }
        return text;
    }

    private static boolean hasTags(String text) {
        // Only these substrings count: an opening font tag without its closing tag, or any other
        // tag, leaves the text unstyled.
        return text.contains("</font>") || text.contains("<b>") || text.contains("<i>")
                || text.contains("<u>") || text.contains("<br");
    }
}
