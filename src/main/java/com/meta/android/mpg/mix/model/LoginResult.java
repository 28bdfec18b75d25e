package com.meta.android.mpg.mix.model;

/**
 * The data of a login reply: the account, its session, and an opaque value kept in LocalDataStore.
 */
public class LoginResult {
    public AccountInfo accountInfo;
    public String sessionId;
    public String localData;
}
