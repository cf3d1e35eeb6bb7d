/*
 * Parses a process's status file into a name-to-value map when the object is built. The object is
 * a snapshot, so a fresh get is needed to see later changes.
 */
package com.ss.terminal2.models;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The fields of /proc/[pid]/status ("Name:\tcom.example", "VmRSS:\t  10240 kB", ...), read once.
 */
public final class Status {

    private final Map<String, String> fields = new LinkedHashMap<>();

    private Status(String path) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                // colon > 0 skips lines that have no colon or an empty key.
                if (colon > 0) {
                    // A repeated key keeps its last value, and the LinkedHashMap keeps file order.
                    fields.put(line.substring(0, colon), line.substring(colon + 1).trim());
                }
            }
        } finally {
            reader.close();
        }
    }

    public static Status get(int pid) throws IOException {
        return new Status(String.format("/proc/%d/status", pid));
    }

    /**
     * The trimmed value of the field, or null when there is none.
     */
    public String field(String name) {
        return fields.get(name);
    }

    /**
     * The real user id (first number of "Uid"), or -1 when it cannot be read.
     */
    public int uid() {
        String uid = fields.get("Uid");
        if (uid == null) return -1;
        try {
            // A tab-separated value such as "10057 10057 10057 10057" yields 10057; a non-numeric
            // first token yields -1.
            return Integer.parseInt(uid.split("\\s+")[0]);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
