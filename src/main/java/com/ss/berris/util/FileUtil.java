/*
 * A pure string helper with no file access.
 */
package com.ss.berris.util;

/**
 * Helpers on file paths and urls.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * The file name of a path or url: what follows the last '/', without a query or fragment; the
     * whole text when it has no '/'.
     */
    public static String getName(String path) {
        if (path == null) {
            return "";
        }
        String name = path;
        int end = name.length();
        int query = name.indexOf('?');
        if (query >= 0) end = query;
        int fragment = name.indexOf('#');
        // Cuts at whichever marker comes first, so a/b.jpg#x?y stops at '#' and gives b.jpg. A
        // path ending in '/' gives an empty name.
        if (fragment >= 0 && fragment < end) end = fragment;
        name = name.substring(0, end);
        return name.substring(name.lastIndexOf('/') + 1);
    }
}
