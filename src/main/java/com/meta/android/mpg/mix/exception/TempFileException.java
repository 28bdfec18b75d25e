package com.meta.android.mpg.mix.exception;

/**
 * The download's temp file could not be read or written.
 */
public class TempFileException extends DownloadException {

    public TempFileException(String message, long code) {
        super(message, code);
    }

    public TempFileException(Throwable cause, long code) {
        super(cause, code);
    }

    public TempFileException(String message, Throwable cause, long code) {
        super(message, cause, code);
    }
}
