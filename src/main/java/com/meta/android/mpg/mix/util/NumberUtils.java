package com.meta.android.mpg.mix.util;

/**
 * Big-endian ints and longs in byte arrays.
 */
public final class NumberUtils {

    private NumberUtils() {
    }

    /**
     * Needs 4 bytes from offset. For example, bytes 00 00 01 02 read as 258.
     */
    public static int readInt(byte[] buf, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // Masking with 0xff stops a negative byte from sign-extending over the bits already
            // read.
            value = (value << 8) | (buf[offset + i] & 0xff);
        }
        return value;
    }

    public static long readLong(byte[] buf, int offset) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // The long mask keeps each byte unsigned in long arithmetic. Without it, 0xff80 would
            // read as ...ff80 across all high bits.
            value = (value << 8) | (buf[offset + i] & 0xffL);
        }
        return value;
    }

    /**
     * @return false, writing nothing, when the 4 bytes do not fit
     */
    public static boolean writeInt(int value, byte[] buf, int offset) {
        if (buf == null || offset < 0 || offset + 4 > buf.length) {
            return false;
        }
        // Writing from the last byte backwards puts the high byte first, so 258 becomes 00 00 01
        // 02.
        for (int i = 3; i >= 0; i--) {
            buf[offset + i] = (byte) value;
            value >>>= 8;
        }
        return true;
    }

    /**
     * @return false, writing nothing, when the 8 bytes do not fit
     */
    public static boolean writeLong(long value, byte[] buf, int offset) {
        if (buf == null || offset < 0 || offset + 8 > buf.length) {
            return false;
        }
        for (int i = 7; i >= 0; i--) {
            buf[offset + i] = (byte) value;
            value >>>= 8;
        }
        return true;
    }
}
