/*
 * Builds a process record by reading /proc/[pid]/cmdline for the name and the status file for the
 * uid. When either check fails, the pid is rejected with InvalidProcessException.
 */
package com.ss.arison.plugins.imp.terminal2.models;

import android.os.Process;

import java.io.IOException;

/**
 * A running app process read from /proc/[pid]. Only processes started for an app qualify: they have
 * a command line that is not a path (kernel threads have none, native daemons run from a path) and
 * an app user id.
 */
public class AndroidAppProcess {

    public final int pid;
    public final String name;

    public AndroidAppProcess(int pid) throws IOException, InvalidProcessException {
        this.pid = pid;
        this.name = readName(pid);
        if (name.isEmpty() || name.startsWith("/")) {
            throw new InvalidProcessException(pid);
        }
        // Uids below Process.FIRST_APPLICATION_UID belong to the system; the -1 that getUid
        // returns for an unreadable line fails this check too.
        if (status().getUid() < Process.FIRST_APPLICATION_UID) {
            throw new InvalidProcessException(pid);
        }
    }

    private static String readName(int pid) throws IOException {
        // An IOException from ProcFile.readFileText passes straight on to the constructor's
        // caller.
        String cmdline = ProcFile.readFileText(String.format("/proc/%d/cmdline", pid));
        // Arguments are separated by NUL characters; the first one is the process name.
        int end = cmdline.indexOf('\0');
        // A command line of com.app, a NUL and --x gives com.app; text with no NUL is kept whole
        // and trimmed.
        return (end >= 0 ? cmdline.substring(0, end) : cmdline).trim();
    }

    /**
     * Reads the process's status file afresh.
     */
    public Status status() throws IOException {
        return Status.get(pid);
    }

    /**
     * Thrown for a pid that is not an app process.
     */
    public static final class InvalidProcessException extends Exception {
        public InvalidProcessException(int pid) {
            super(String.format("The process %d does not belong to an app", pid));
        }
    }
}
