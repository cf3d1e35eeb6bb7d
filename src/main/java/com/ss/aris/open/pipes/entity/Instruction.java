/*
 * Instruction parses one typed command segment into pre, body and params. The input is trimmed and
 * split at the first space, and further words are split on runs of spaces. The first word is then
 * split at its first dot when the part before it is a plain word. equals, hashCode and toString
 * use only the parsed parts, so inputs differing only in spacing compare equal and print the same.
 */
package com.ss.aris.open.pipes.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One typed command, split into its parts:
 * <pre>
 *   [pre.]body [param1 param2 ...]
 * </pre>
 * The first word is the body; a '.' inside it separates the name of the pipe it applies to (pre,
 * e.g. "apps.cam") from the body. Every word after the first one, separated by spaces, is a
 * parameter. Pipes connected with '>' are parsed one segment at a time by the pipe manager.
 */
public class Instruction {

    public static final String PRE_SEPARATOR = ".";
    public static final String PARAMS_SEPARATOR = " ";

    /**
     * The input as it was typed.
     */
    public String input = "";
    /**
     * The pipe the body applies to, before the '.'; empty when there is none.
     */
    public String pre = "";
    /**
     * The first word (after the pre).
     */
    public String body = "";
    /**
     * The words after the body.
     */
    public String[] params = new String[0];

    public Instruction(String input) {
        this(input, true);
    }

    /**
     * @param readPre false to keep a '.' of the first word in the body (no pre)
     */
    public Instruction(String input, boolean readPre) {
        // Null input is parsed as "", giving empty parts.
        parse(input == null ? "" : input, readPre);
    }

    public Instruction(Instruction instruction) {
        this.input = instruction.input;
        this.pre = instruction.pre;
        this.body = instruction.body;
        this.params = instruction.params.clone();
    }

    private void parse(String value, boolean readPre) {
        // The raw input is kept untrimmed; isEmpty looks at it.
        this.input = value;
        String trimmed = value.trim();
        if (trimmed.isEmpty()) {
            return;
        }

        String first;
        // Only the space character separates words; a tab stays inside a word.
        int space = trimmed.indexOf(' ');
        if (space < 0) {
            first = trimmed;
        } else {
            first = trimmed.substring(0, space);
            List<String> list = new ArrayList<>();
            // "a  b" leaves " b" after the first space, and splitting it gives "" and "b", so
            // empty pieces are dropped.
            for (String s : trimmed.substring(space + 1).split(" +")) {
                if (!s.isEmpty()) list.add(s);
            }
            params = list.toArray(new String[0]);
        }

        // "a.b": a is the pre, b the body, when a is a word (a name, not e.g. "http://www").
        // A leading or trailing dot is part of the body.
        int dot = first.indexOf(PRE_SEPARATOR);
        if (readPre && dot > 0 && dot < first.length() - 1 && isWord(first.substring(0, dot))) {
            pre = first.substring(0, dot);
            body = first.substring(dot + 1);
        } else {
            body = first;
        }
    }

    /**
     * Letters, digits, '_' and '-' only. The empty string would pass, but dot > 0 keeps it from
     * being asked.
     */
    private static boolean isWord(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_' && c != '-') return false;
        }
        return true;
    }

    /**
     * Whitespace-only input counts as empty.
     */
    public boolean isEmpty() {
        return input.trim().isEmpty();
    }

    public boolean isPreEmpty() {
        return pre.isEmpty();
    }

    public boolean isParamsEmpty() {
        return params.length == 0;
    }

    /**
     * The parameters joined by a space; empty when there are none.
     */
    public String paramsString() {
        StringBuilder sb = new StringBuilder();
        for (String p : params) {
            if (sb.length() > 0) sb.append(PARAMS_SEPARATOR);
            sb.append(p);
        }
        return sb.toString();
    }

    /**
     * The body followed by its parameters, i.e. the command without its pre.
     */
    public String fullBody() {
        if (params.length == 0) return body;
        return body + PARAMS_SEPARATOR + paramsString();
    }

    /**
     * The same command as this one without its pre.
     */
    public Instruction withoutPre() {
        // The body is parsed again, so a dot it still holds is read as a pre: "a.b.c" gives pre
        // "b" and body "c".
        return new Instruction(fullBody());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Instruction)) return false;
        Instruction that = (Instruction) o;
        // The raw input is ignored, so "apps.cam  x" equals "apps.cam x".
        return pre.equals(that.pre) && body.equals(that.body) && Arrays.equals(params, that.params);
    }

    @Override
    public int hashCode() {
        // Uses the same parts as equals, keeping equal instructions in one hash bucket.
        return 31 * (31 * pre.hashCode() + body.hashCode()) + Arrays.hashCode(params);
    }

    @Override
    public String toString() {
        return isPreEmpty() ? fullBody() : pre + PRE_SEPARATOR + fullBody();
    }
}
