package com.meta.android.mpg.mix.model;

/**
 * One row of the login history (AccountHistoryDao).
 */
public class AccountRecord {
    /**
     * uuid is sent with the saved session to log in again. account is the key that session is
     * looked up by in AccountStore.
     */
    public String uuid;
    public String account;
    public String avatar;
    public String nickname;
    public int loginCount;
    public String profile;
}
