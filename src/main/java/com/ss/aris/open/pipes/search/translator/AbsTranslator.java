/*
 * Turns display names into the parts search input is matched against. Subclasses implement
 * getName, and they can use splitWords to cut text into runs of letters and digits.
 */
package com.ss.aris.open.pipes.search.translator;

import android.content.Context;

import com.ss.aris.open.pipes.entity.SearchableName;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the searchable name of a display name: the parts typed input is matched against (words,
 * or the transcription of every character for scripts typed otherwise than they are written).
 */
public abstract class AbsTranslator {

    protected Context context;

    public AbsTranslator(Context context) {
        // Keeps the application context rather than the caller's, so a translator held for a long
        // time does not keep an activity alive; a null context stays null.
        this.context = context == null ? null : context.getApplicationContext();
    }

    /**
     * The searchable name of a display name; never null.
     */
    public abstract SearchableName getName(String name);

    /**
     * The words of a text: runs of letters and digits.
     */
    protected static List<String> splitWords(String text) {
        List<String> words = new ArrayList<>();
        // Null text gives an empty list, never null.
        if (text == null) return words;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else if (sb.length() > 0) {
                // A separator ends the current word. Repeated separators add nothing, since the
                // buffer is already empty: "a-b  c" gives [a, b, c].
                words.add(sb.toString());
                sb.setLength(0);
            }
        }
        // Flushes the last word when the text ends in a letter or digit.
        if (sb.length() > 0) words.add(sb.toString());
        return words;
    }
}
