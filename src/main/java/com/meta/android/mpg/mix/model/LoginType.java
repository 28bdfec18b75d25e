package com.meta.android.mpg.mix.model;

/**
 * What a verification code is requested for.
 */
public enum LoginType {
    LOGIN,
    BIND_PHONE,
    FORGET_PASSWORD
}
