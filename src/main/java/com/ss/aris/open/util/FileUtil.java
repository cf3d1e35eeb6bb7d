/*
 * Reads a whole asset file into a string.
 */
package com.ss.aris.open.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * File helpers of the console.
 */
public class FileUtil {

    /**
     * The text of an asset file (UTF-8), null when it cannot be read.
     */
    public static String getStringFromAssets(Context context, String fileName) {
        // Declared outside try so the finally block can close it on every path.
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies the stream in 4096-byte chunks and stops when read reports end of stream with
            // -1.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Any read failure, including an asset that does not exist, gives null, so callers
            // must check for it.
            return null;
        } finally {
            if (in != null) {
                try {
                    // Close errors are ignored, because by then the text has been returned or the
                    // failure reported.
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
