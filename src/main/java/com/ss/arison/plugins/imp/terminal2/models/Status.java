/*
 * ProcFile subclass for one pid's status file. get(pid) reads the file, get(field) scans its text
 * line by line, and getUid parses the first number from the Uid value.
 */
package com.ss.arison.plugins.imp.terminal2.models;

import java.io.IOException;

/**
 * Snapshot of /proc/[pid]/status, a list of "Field:\tvalue" lines such as "Name:\tcom.example" or
 * "VmRSS:\t  10240 kB".
 */
public final class Status extends ProcFile {

    private Status(String path) throws IOException {
        super(path);
    }

    public static Status get(int pid) throws IOException {
        return new Status(String.format("/proc/%d/status", pid));
    }

    /**
     * The trimmed value of the field, or null when the file has no such field.
     */
    public String get(String field) {
        for (String line : contents.split("\n")) {
            // The colon is part of the match, so "Vm" does not match a "VmRSS:" line; the first
            // matching line wins.
            if (line.startsWith(field + ":")) {
                return line.substring(field.length() + 1).trim();
            }
        }
        return null;
    }

    /**
     * The real user id, the first number of the "Uid" line, or -1 when it cannot be read.
     */
    public int getUid() {
        String uid = get("Uid");
        if (uid == null) return -1;
        try {
            // A value of "10123\t10123\t10123\t10123" splits on whitespace and yields 10123.
            return Integer.parseInt(uid.split("\\s+")[0]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
