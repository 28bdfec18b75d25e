package com.meta.android.mpg.mix.exception;

/**
 * The download's segment info could not be encoded.
 */
public class EncodeException extends DownloadException {

    public EncodeException(String message, long code) {
        super(message, code);
    }
}
