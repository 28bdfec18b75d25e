package com.meta.android.mpg.mix.model;

/**
 * The phone bound to an account: masked for display, and encrypted for the requests that take
 * phoneNumberEncrypt / phoneEncrypt.
 */
public class AccountPhoneInfo {
    public String phone;
    public String phoneEncrypt;
}
