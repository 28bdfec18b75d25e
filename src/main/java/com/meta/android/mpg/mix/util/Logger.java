/*
 * Writes SDK log lines under one tag at debug, info and error level. The varargs methods d, i and
 * e join their parts with spaces, while debug, log and error build the text through String.format.
 */
package com.meta.android.mpg.mix.util;

import android.util.Log;

/**
 * The SDK's log, over android.util.Log with the tag "MpgSdk".
 */
public final class Logger {

    private static final String TAG = "MpgSdk";

    private Logger() {
    }

    public static void d(Object... parts) {
        Log.d(TAG, join(parts));
    }

    public static void i(Object... parts) {
        Log.i(TAG, join(parts));
    }

    public static void e(Object... parts) {
        Log.e(TAG, join(parts));
    }

    /**
     * Formats with String.format, e.g. debug("size %s", 3).
     */
    public static void debug(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    /**
     * Formats the message when it has placeholders; otherwise the arguments are appended to it.
     */
    public static void log(String message, Object... args) {
        String text = String.format(message, args);
        // A message with no placeholders comes back from String.format unchanged, which would drop
        // the arguments, so they are appended instead, e.g. log("paid", 600) logs "paid 600".
        if (text.equals(message) && args != null && args.length > 0) {
            text = message + " " + join(args);
        }
        Log.i(TAG, text);
    }

    public static void error(Throwable throwable, String format, Object... args) {
        Log.e(TAG, String.format(format, args), throwable);
    }

    private static String join(Object... parts) {
        if (parts == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // A Throwable part contributes its whole stack trace rather than only its toString.
            sb.append(part instanceof Throwable ? Log.getStackTraceString((Throwable) part) : String.valueOf(part));
        }
        return sb.toString();
    }
}
