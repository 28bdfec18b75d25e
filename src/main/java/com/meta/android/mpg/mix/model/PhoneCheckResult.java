package com.meta.android.mpg.mix.model;

/**
 * Reply of the forgotten-password phone check: the sign code that AccountService.setPassword sends.
 */
public class PhoneCheckResult {
    public String signCode;
}
