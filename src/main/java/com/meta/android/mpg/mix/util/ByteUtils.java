package com.meta.android.mpg.mix.util;

import java.nio.charset.StandardCharsets;

/**
 * Byte-array helpers. A string is stored as a 4-byte big-endian length followed by its UTF-8 bytes.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static boolean regionEquals(byte[] a, int aOffset, byte[] b, int bOffset, int length) {
        // A region that runs past either array gives false instead of throwing. A length of 0
        // within range gives true.
        if (aOffset < 0 || bOffset < 0 || aOffset + length > a.length || bOffset + length > b.length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (a[aOffset + i] != b[bOffset + i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return the string, or null when the length is negative or runs past the buffer
     */
    public static String readString(byte[] buf, int offset) {
        if (offset < 0 || offset + 4 > buf.length) {
            return null;
        }
        // Example: 00 00 00 03 followed by the bytes of "abc" reads as "abc".
        int length = NumberUtils.readInt(buf, offset);
        if (length < 0 || offset + 4 + length > buf.length) {
            return null;
        }
        return new String(buf, offset + 4, length, StandardCharsets.UTF_8);
    }

    /**
     * @return the number of bytes written, or 0 when it does not fit
     */
    public static int writeString(String text, byte[] buf, int offset) {
        // The length counts UTF-8 bytes, not chars. "é" is stored as length 2, 6 bytes in all.
        // Nothing is written when the string does not fit.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (offset < 0 || offset + 4 + bytes.length > buf.length) {
            return 0;
        }
        NumberUtils.writeInt(bytes.length, buf, offset);
        System.arraycopy(bytes, 0, buf, offset + 4, bytes.length);
        return 4 + bytes.length;
    }
}
