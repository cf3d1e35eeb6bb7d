/*
 * Record for one output line. The constructor stamps the creation time and turns a null value into
 * an empty string, and getDisplayValue prefers the formatted text over the raw value.
 */
package com.ss.aris.open.feed;

import com.ss.aris.open.pipes.entity.Pipe;

/**
 * A line of the console's output: its value (plain text or a PRI such as
 * "admin.ss.type://..." or "com.ss.feed://..."), the text shown for it once formatted, the pipe
 * it came from and when it came.
 */
public class FeedItem {

    public String value;
    /**
     * The text shown; empty until the value has been formatted.
     */
    public CharSequence display = "";
    /**
     * The pipe the line came from; may be null.
     */
    public Pipe pipe;
    public long timestamp;

    public FeedItem(String value) {
        this.value = value == null ? "" : value;
        this.timestamp = System.currentTimeMillis();
    }

    /**
     * The text shown when there is one, the value otherwise.
     */
    public CharSequence getDisplayValue() {
        // A null or zero-length display falls back to value, which the constructor keeps non-null.
        return display != null && display.length() > 0 ? display : value;
    }
}
