/*
 * Thin Base64 wrappers; encode and decode must be given the same flags, and decode throws
 * IllegalArgumentException on malformed input.
 */
package com.ss.common.util;

import android.util.Base64;

/**
 * Text encoding of binary data for {@link AesCipher}: Base64, where the type is the set of
 * android.util.Base64 flags (0 = DEFAULT, 1 = NO_PADDING, 2 = NO_WRAP, ...).
 */
public class Codec {

    public static String encode(byte[] data, int type) {
        return Base64.encodeToString(data, type);
    }

    public static byte[] decode(String text, int type) {
        return Base64.decode(text, type);
    }
}
