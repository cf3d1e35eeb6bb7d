package bytes;

import java.nio.charset.Charset;

/**
 * Byte-level helpers: byte order reversal, bounds checks and range comparison.
 */
final class ByteUtils {


    /**
     * Reverses the bytes of the input {@code value}, performing:<ul>
     *     <li>0xDDCCBBAA => 0xAABBCCDD</li>
     * </ul>
     * @param value the value containing the bytes to reverse
     * @return the 'reversed' value
     */
    public static int reverseInt(int value) {
        // The masks isolate each byte before shifting; the top byte uses >>> so its sign bit is
        // not copied into the result, e.g. 0x80000000 becomes 0x00000080.
        return  ((value & 0x000000FF ) << 24) |
                ((value & 0xFF000000 ) >>> 24) |
                ((value & 0x0000FF00 ) << 8) |
                ((value & 0x00FF0000 ) >>> 8);
    }

    /**
     * Reverses the bytes of the input {@code value}, performing:<ul>
     *     <li>0xCCBB => 0xBBCC</li>
     * </ul>
     * @param value the value containing the bytes to reverse
     * @return the 'reversed' value
     */
    public static short reverseShort(short value) {
        // Masking with 0xFFFF drops the sign extension from widening the short, so >>> 8 yields
        // the high byte rather than 0xFF fill.
        int i = value & 0xFFFF;
        return (short) (((i & 0x00FF ) << 8) |
                        ((i & 0xFF00 ) >>> 8));
    }

    /**
     * Validates that offset and count are within source array's bounds.
     */
    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        // OR-ing offset and byteCount tests both for negatives at once; size - offset avoids the
        // overflow that offset + byteCount could hit near Long.MAX_VALUE.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(
                    String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
        }
    }

    /** Rethrows the given throwable without declaring it. */
    public static void sneakyRethrow(Throwable throwable) {
        // The compiler infers T as RuntimeException, so checked exceptions pass out without a
        // throws clause; the cast is unchecked and erased at runtime.
        ByteUtils.<RuntimeException>throwUnchecked(throwable);
    }

    private static <T extends Throwable> void throwUnchecked(Throwable toThrow) throws T {
        throw (T) toThrow;
    }

    /** Returns true if the range [offsetA, offsetA + length) in 'a' equals [offsetB, offsetB + length) in 'b'. */
    public static boolean rangeEquals(byte[] a, int offsetA, byte[] b, int offsetB, int length) {
        // No bounds are checked here; callers must ensure both ranges fit, or an
        // ArrayIndexOutOfBoundsException escapes. A length of zero or less returns true.
        for (int i = 0; i < length; i++) {
            if (a[offsetA + i] != b[offsetB + i]) {
                return false;
            }
        }

        return true;
    }

    public static final Charset UTF_8 = Charset.forName("UTF-8");
}
