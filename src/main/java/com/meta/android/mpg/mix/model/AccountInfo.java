package com.meta.android.mpg.mix.model;

/**
 * The logged-in account as the server returns it; also kept as JSON in AccountStore.
 */
public class AccountInfo {
    public String uuid;
    public String account;
    public String nickname;
    public String avatar;
    public String profile;
    public boolean phoneBound;
}
