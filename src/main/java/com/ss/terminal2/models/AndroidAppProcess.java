/*
 * Identifies app processes from /proc. The constructor reads the name from cmdline and the uid
 * from status, and throws NotAppProcessException when either check fails, so every instance that
 * exists has passed both. status() rereads the file on each call.
 */
package com.ss.terminal2.models;

import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * A running app process read from /proc/[pid]: one with a command line that is not a path (kernel
 * threads have none, native daemons run from a path) and an app user id.
 */
public class AndroidAppProcess {

    public final int pid;
    public final String name;

    public AndroidAppProcess(int pid) throws IOException, NotAppProcessException {
        this.pid = pid;
        this.name = readName(pid);
        // A missing cmdline file raises an IOException earlier; an empty first line comes back as
        // "" and is rejected here.
        if (name.isEmpty() || name.startsWith("/")) {
            throw new NotAppProcessException(pid);
        }
        // An unreadable Uid gives -1, which is below FIRST_APPLICATION_UID (10000), so it is
        // rejected as well; 10057 passes, while 1000 does not.
        if (status().uid() < Process.FIRST_APPLICATION_UID) {
            throw new NotAppProcessException(pid);
        }
    }

    private static String readName(int pid) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(String.format("/proc/%d/cmdline", pid)));
        try {
            String cmdline = reader.readLine();
            if (cmdline == null) return "";
            // Arguments are separated by NUL characters; the first one is the process name.
            int end = cmdline.indexOf('\0');
            // With no NUL the line is a single argument and is kept whole.
            return (end >= 0 ? cmdline.substring(0, end) : cmdline).trim();
        } finally {
            reader.close();
        }
    }

    public Status status() throws IOException {
        return Status.get(pid);
    }

    /**
     * Thrown for a pid that is not an app process.
     */
    public static final class NotAppProcessException extends Exception {
        public NotAppProcessException(int pid) {
            super(String.format("The process %d does not belong to an app", pid));
        }
    }
}
