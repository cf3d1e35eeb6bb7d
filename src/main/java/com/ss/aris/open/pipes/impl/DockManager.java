/*
 * Keeps the dock as an ordered list of pipe scripts under one key of a private preferences file.
 * Every operation reads the whole list, changes it and writes it all back, with each script
 * URL-encoded and the entries joined by newlines. add posts a DockItemAddedEvent on the default
 * EventBus even when the script was already docked.
 */
package com.ss.aris.open.pipes.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.aris.open.pipes.entity.Pipe;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The pipes put in the dock, in dock order: kept as their scripts in preferences. Adding one
 * posts a {@link DockItemAddedEvent}.
 */
public class DockManager {

    private static final String PREFS = "dock";
    private static final String KEY = "scripts";
    private static final String SEPARATOR = "\n";
    private static final String CHARSET = "utf-8";

    /**
     * Opened in private mode on the "dock" file; every read and write goes through the "scripts"
     * key.
     */
    private final SharedPreferences prefs;

    public DockManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The scripts in the dock, in order.
     */
    public List<String> getScripts() {
        List<String> list = new ArrayList<>();
        String stored = prefs.getString(KEY, "");
        // Encoding turns a newline inside a script into %0A, so the separator only ever splits
        // between entries; an empty stored value yields an empty list.
        for (String s : stored.split(SEPARATOR)) {
            if (s.isEmpty()) continue;
            try {
                list.add(URLDecoder.decode(s, CHARSET));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // An entry that fails to decode is logged and skipped, so one bad entry does not
                // empty the dock.
                e.printStackTrace();
            }
        }
        return list;
    }

    private void save(List<String> scripts) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (String s : scripts) {
            if (sb.length() > 0) sb.append(SEPARATOR);
            sb.append(URLEncoder.encode(s, CHARSET));
        }
        // apply writes to disk in the background, but a following getScripts on the same
        // preferences already sees the new value.
        prefs.edit().putString(KEY, sb.toString()).apply();
    }

    public boolean contains(Pipe pipe) {
        // Membership is by script text, so two pipe objects with the same script count as one
        // entry.
        return pipe != null && getScripts().contains(pipe.getScript());
    }

    /**
     * Puts the pipe at the end of the dock; a pipe already in it stays where it is.
     */
    public void add(Pipe pipe) throws UnsupportedEncodingException {
        if (pipe == null) return;
        List<String> scripts = getScripts();
        String script = pipe.getScript();
        if (!scripts.contains(script)) {
            scripts.add(script);
            save(scripts);
        }
        // Posted after any save, and also when the pipe was already docked and nothing changed.
        EventBus.getDefault().post(new DockItemAddedEvent(pipe));
    }

    public void remove(Pipe pipe) throws UnsupportedEncodingException {
        if (pipe == null) return;
        List<String> scripts = getScripts();
        if (scripts.remove(pipe.getScript())) {
            save(scripts);
        }
    }

    /**
     * Moves the pipe to the position (clamped to the dock).
     */
    public void move(Pipe pipe, int position) throws UnsupportedEncodingException {
        List<String> scripts = getScripts();
        String script = pipe.getScript();
        // A pipe that is not docked leaves the dock untouched.
        if (!scripts.remove(script)) return;
        // The clamp is applied after removal: with three other scripts docked, position 10 puts it
        // last at index 3 and -2 puts it first.
        scripts.add(Math.max(0, Math.min(position, scripts.size())), script);
        save(scripts);
    }
}
