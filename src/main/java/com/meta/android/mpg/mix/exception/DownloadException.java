/*
 * A checked exception that carries a long code beside its message and cause; getCode() returns it,
 * and TempFileException and EncodeException extend it.
 */
package com.meta.android.mpg.mix.exception;

/**
 * A download failure with its error code.
 */
public class DownloadException extends Exception {

    private final long code;

    public DownloadException(String message, long code) {
        super(message);
        this.code = code;
    }

    public DownloadException(Throwable cause, long code) {
        super(cause);
        this.code = code;
    }

    public DownloadException(String message, Throwable cause, long code) {
        super(message, cause);
        this.code = code;
    }

    public long getCode() {
        return code;
    }
}
