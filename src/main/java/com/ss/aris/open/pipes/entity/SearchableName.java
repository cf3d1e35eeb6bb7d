/*
 * Holds the lower-cased name parts, extra whole keys and optional syntac of one searchable item,
 * and grades typed input against them. Input is normalized (whitespace removed, lower case) and
 * then tried in falling order: exact against the joined parts or a key, start of the joined parts
 * or a key, start of the initials, start of a later tail of parts, then substring. The first test
 * that passes decides the grade, so the order of the checks in match is the ranking itself.
 */
package com.ss.aris.open.pipes.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The keys a pipe is found by. A name is a list of parts (words, or the transcriptions of the
 * characters of a name, made by a translator); typed input matches the parts joined, their
 * initials, the start of any part, or extra whole keys. A syntax ("syntac") is a leading
 * character that finds the pipe whatever follows it, e.g. '"' for a url.
 */
public class SearchableName {

    /**
     * Lower is better; SearchablePipe counts its rank levels from MATCH_CONTAINS being the largest
     * grade.
     */
    public static final int NO_MATCH = -1;
    public static final int MATCH_EXACT = 0;
    public static final int MATCH_START = 1;
    public static final int MATCH_INITIALS = 2;
    public static final int MATCH_PART = 3;
    public static final int MATCH_CONTAINS = 4;

    /**
     * Never null and never holds a blank entry, because setNames trims, lower-cases and filters
     * every part.
     */
    private String[] names = new String[0];
    private final List<String> keys = new ArrayList<>();
    private String syntac;

    public SearchableName() {
    }

    public SearchableName(String[] names) {
        setNames(names);
    }

    public SearchableName(String name) {
        // Splits on runs of whitespace after trimming, so "Google  Maps " gives the parts "google"
        // and "maps"; null gives no parts.
        this(name == null ? new String[0] : name.trim().split("\\s+"));
    }

    public String[] getNames() {
        return names;
    }

    public void setNames(String[] names) {
        List<String> list = new ArrayList<>();
        if (names != null) {
            for (String n : names) {
                // Null and blank parts are dropped here, so later joins and initials only see real
                // parts.
                if (n != null && !n.trim().isEmpty()) list.add(n.trim().toLowerCase(Locale.ROOT));
            }
        }
        this.names = list.toArray(new String[0]);
    }

    /**
     * Adds a whole key (e.g. the name as written) that input is matched against as well.
     */
    public void addKey(String key) {
        if (key == null) return;
        String k = normalize(key);
        // Keys are stored normalized and without duplicates, so adding "My App" and then "myapp"
        // keeps the single key "myapp".
        if (!k.isEmpty() && !keys.contains(k)) keys.add(k);
    }

    public List<String> getKeys() {
        return keys;
    }

    public String getSyntac() {
        return syntac;
    }

    public void setSyntac(String syntac) {
        this.syntac = syntac;
    }

    public boolean hasSyntac() {
        return syntac != null && !syntac.isEmpty();
    }

    /**
     * Whether the typed text starts with this name's syntax.
     */
    public boolean matchesSyntac(String input) {
        // The syntac is compared case-sensitively against the raw input, not the normalized one.
        return hasSyntac() && input != null && input.startsWith(syntac);
    }

    /**
     * All parts joined, lower case.
     */
    public String getFullKey() {
        StringBuilder sb = new StringBuilder();
        for (String n : names) sb.append(n);
        return sb.toString();
    }

    /**
     * The first letter of every part.
     */
    public String getInitials() {
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            if (!n.isEmpty()) sb.append(n.charAt(0));
        }
        return sb.toString();
    }

    public boolean isEmpty() {
        // A syntac alone does not make the name non-empty.
        return names.length == 0 && keys.isEmpty();
    }

    private static String normalize(String s) {
        // Removes all whitespace, so typed "go ma" is compared as "goma".
        return s.replaceAll("\\s+", "").toLowerCase(Locale.ROOT);
    }

    /**
     * How well the typed text matches: one of the MATCH_ constants (lower is better), or
     * {@link #NO_MATCH}. Empty input matches nothing.
     */
    public int match(String input) {
        if (input == null) return NO_MATCH;
        String in = normalize(input);
        // Whitespace-only input normalizes to empty and matches nothing.
        if (in.isEmpty()) return NO_MATCH;

        String full = getFullKey();
        // Keys take part only in the exact, start and contains tests, never in initials or part
        // matching.
        if (in.equals(full) || keys.contains(in)) return MATCH_EXACT;
        if (!full.isEmpty() && full.startsWith(in)) return MATCH_START;
        for (String k : keys) {
            if (k.startsWith(in)) return MATCH_START;
        }
        // Needs two or more parts and two typed characters: for "google","maps", "gm" gives
        // MATCH_INITIALS, while a lone "g" has already matched as a start.
        if (names.length > 1 && in.length() > 1 && getInitials().startsWith(in)) return MATCH_INITIALS;

        // the input may start at any later part and run on over the following parts
        StringBuilder rest = new StringBuilder();
        // Builds suffixes from the last part backwards and stops before the first part, which the
        // full key already covered: for "google","play","store" it tries "store" then "playstore",
        // so "plays" gives MATCH_PART.
        for (int i = names.length - 1; i > 0; i--) {
            rest.insert(0, names[i]);
            if (rest.toString().startsWith(in)) return MATCH_PART;
        }

        // Single characters never reach the contains tests, so "o" does not find "google".
        if (in.length() > 1) {
            if (full.contains(in)) return MATCH_CONTAINS;
            for (String k : keys) {
                if (k.contains(in)) return MATCH_CONTAINS;
            }
        }
        return NO_MATCH;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SearchableName)) return false;
        SearchableName that = (SearchableName) o;
        // Keys must be equal in the same order; hashCode leaves syntac out, which still gives
        // equal objects equal hashes.
        return Arrays.equals(names, that.names) && keys.equals(that.keys)
                && (syntac == null ? that.syntac == null : syntac.equals(that.syntac));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(names) * 31 + keys.hashCode();
    }

    @Override
    public String toString() {
        // The result is lower case, since setNames lowered every part.
        StringBuilder sb = new StringBuilder();
        for (String n : names) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(n);
        }
        return sb.toString();
    }
}
