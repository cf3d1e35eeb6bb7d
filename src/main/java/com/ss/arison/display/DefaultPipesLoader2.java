/*
 * Parses one feed notification line out of a PRI. The executable becomes the script. Name, title
 * and content fall back to empty strings, while the share parameter stays nullable. A timestamp
 * parameter replaces the supplied fallback only when it parses as a long.
 */
package com.ss.arison.display;

import com.ss.aris.open.pipes.pri.PRI;

/**
 * Reads a notification line of the feed ("com.ss.feed://&lt;script&gt;?name=..&amp;title=..&amp;content=..").
 */
public class DefaultPipesLoader2 {

    public static final String KEY_NAME = "name";
    public static final String KEY_TITLE = "title";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_SHARE = "share";

    /**
     * The script of the pipe of the app that posted it.
     */
    public String script;
    public String name;
    public String title;
    public String content;
    public long timestamp;
    /**
     * What tapping it shares (a ShareIntent), null to run the app's pipe instead.
     */
    public String shareData;

    /**
     * @param timestamp used when the line carries no time of its own
     */
    public DefaultPipesLoader2(PRI pri, long timestamp) {
        // No null handling here; the script is whatever getExecutable returns.
        this.script = pri.getExecutable();
        this.name = orEmpty(pri.getParameter(KEY_NAME));
        this.title = orEmpty(pri.getParameter(KEY_TITLE));
        this.content = orEmpty(pri.getParameter(KEY_CONTENT));
        // Not passed through orEmpty, so that null can still mean no share data.
        this.shareData = pri.getParameter(KEY_SHARE);

        long time = timestamp;
        String t = pri.getParameter(KEY_TIMESTAMP);
        // For example, with a fallback of 42: "timestamp=100" gives 100, "timestamp=abc" keeps 42,
        // and no timestamp parameter also keeps 42.
        if (t != null) {
            try {
                time = Long.parseLong(t);
            } catch (NumberFormatException ignored) {
            }
        }
        this.timestamp = time;
    }

    /**
     * Turns null into an empty string, so name, title and content are never null.
     */
    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
