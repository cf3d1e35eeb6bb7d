/*
 * Turns pipe scripts back into pipes and runs them. convert removes the "pre" parameter and
 * recurses on it, linking each earlier pipe as the previous of the later one, while getPipe asks
 * the manager's base pipe with the script's id for the concrete item. executeScript chooses
 * between running in the console and feeding a callback, and containsPipe searches a script and
 * the scripts nested in it.
 */
package com.ss.aris.open.pipes.impl;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.IPipeManager;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;

/**
 * Finds and runs the pipes that scripts name (see {@link ScriptConvertor}).
 */
public class ScriptExecutor {

    /**
     * The pipe one script names: the registered pipe with the script's id gives the item for the
     * script. Null when the text is no pipe script or no pipe has that id.
     */
    public static Pipe getPipe(IPipeManager manager, String script) {
        if (manager == null) return null;
        PRI pri = PRI.parse(script);
        if (pri == null || !ScriptConvertor.HEAD.equals(pri.head)) return null;
        BasePipe base = manager.getBasePipeById(pri.getId());
        if (base == null) return null;
        // The base pipe gets the whole script, parameters included, and decides which item it
        // stands for.
        Pipe pipe = base.getByValue(script);
        // An item returned without an owner gets the base pipe that produced it.
        if (pipe != null && pipe.getBasePipe() == null) pipe.setBasePipe(base);
        return pipe;
    }

    /**
     * The pipe a script runs, with the pipes of its "pre" scripts connected before it. Null when
     * any part names no pipe.
     */
    public static Pipe convert(IPipeManager manager, String script) {
        if (manager == null || script == null) return null;
        PRI pri = PRI.parse(script);
        if (pri == null || !ScriptConvertor.HEAD.equals(pri.head)) return null;

        String pre = pri.getParameter(ScriptConvertor.PRE);
        if (pre == null) {
            return getPipe(manager, script);
        }

        // The lookup below uses the script without "pre", so the base pipe sees only this pipe's
        // own id, executable and other parameters.
        pri.removeParameter(ScriptConvertor.PRE);
        Pipe pipe = getPipe(manager, pri.toString());
        if (pipe == null) return null;
        // Several nested "pre" levels are resolved recursively; a missing pipe at any level makes
        // the whole result null.
        Pipe previous = convert(manager, pre);
        if (previous == null) return null;
        pipe.setPrevious(previous);
        return pipe;
    }

    /**
     * Runs a script. With no callback, or the console callback of a pipe, the pipe runs as if
     * chosen in the console (its own output to the console); with another callback, the output of
     * the script goes to that callback. A text that is no script is given to the callback as it
     * is.
     */
    public static void executeScript(IPipeManager manager, String script, BasePipe.OutputCallback callback) {
        Pipe pipe = convert(manager, script);
        if (pipe == null) {
            if (callback != null && !BasePipe.isConsoleCallback(callback)) {
                // Text that names no pipe reaches a non-console callback unchanged; for the
                // console it is dropped.
                callback.onOutput(script);
            }
            return;
        }
        if (callback == null || BasePipe.isConsoleCallback(callback)) {
            pipe.startExecution();
        } else {
            BasePipe.getChainOutput(pipe, callback);
        }
    }

    /**
     * Whether the script, or a script inside it (its executable or its "pre"), names this pipe:
     * the same id, and the same executable unless the pipe has none.
     */
    public static boolean containsPipe(String script, Pipe pipe) {
        if (script == null || pipe == null) return false;
        PRI pri = PRI.parse(script);
        if (pri == null) return false;

        if (ScriptConvertor.HEAD.equals(pri.head) && pri.getId() == pipe.getId()) {
            String exe = pipe.getExecutable();
            if (exe.isEmpty() || exe.equals(pri.getExecutable()) || exe.equals(pri.getExecutable() + pri.getQuery())) {
                return true;
            }
        }

        String inner = pri.getExecutable();
        if (!inner.isEmpty() && !inner.equals(script) && containsPipe(inner, pipe)) return true;
        String pre = pri.getParameter(ScriptConvertor.PRE);
        return pre != null && containsPipe(pre, pipe);
    }
}
