/*
 * Small string helpers: null and empty checks, null-to-empty mapping, and a lower-case hex digest
 * of ids built on MessageDigest.
 */
package com.meta.android.mpg.mix.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static String nullToEmpty(String text) {
        return text == null ? "" : text;
    }

    /**
     * One-way digest of the id (MD5, lower-case hex), so the raw id never leaves the device. An
     * empty id gives "".
     */
    public static String encodeId(String id) {
        if (isEmpty(id)) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(id.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte is masked to 0..255 and printed as two hex digits, e.g. -1 gives "ff"
                // and 10 gives "0a", so 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this rethrow is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
