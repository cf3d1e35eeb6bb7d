/*
 * Builds pipe scripts through PRI. A plain script comes from an id and an executable, and a
 * chained one appends the earlier script, URL-encoded, as the "pre" parameter of the later script.
 */
package com.ss.aris.open.pipes.impl;

import com.ss.aris.open.pipes.pri.PRI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds scripts. A script names a pipe by id (pipe://id=N/exe=EXE); a connected script also
 * carries, in its "pre" parameter, the script whose output the pipe runs on.
 */
public class ScriptConvertor {

    public static final String HEAD = "pipe";
    public static final String PRE = "pre";

    /**
     * pipe://id=N/exe=EXE
     */
    public static String getScript(int id, String executable) {
        return new PRI(HEAD).addId(id).addExecutable(executable).toString();
    }

    /**
     * The script of next running on the output of pre ("pre&gt;next"). A next that is not a
     * script is taken as the executable of pipe 0.
     */
    public static String connect(String pre, String next) throws UnsupportedEncodingException {
        String script = next;
        if (PRI.parse(script) == null) {
            script = getScript(0, next);
        }
        // Joins any query that next already has with '&', otherwise starts the query with '?'.
        String separator = script.contains("?") ? "&" : "?";
        return script + separator + PRE + "=" + URLEncoder.encode(pre, "utf-8");
    }
}
