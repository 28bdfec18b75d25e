/*
 * Keeps the signed-in account as a JSON string in Prefs, with a per-uuid login history in
 * AccountHistoryDao, a JSON map from account to session id, and per-id flags for new users,
 * effective user counts and the phone number. saveAccountInfo tells the registered listeners
 * first, on the caller thread, and then stores the JSON, updates the history and posts event 1004
 * on a pool thread. getAccountInfo reads the JSON back and falls back to an empty AccountInfo. All
 * state is in Prefs or the DAO except the listener set, which lives only in the single instance.
 */
package com.meta.android.mpg.mix.account;

import android.app.Application;
import android.content.Context;

import com.meta.android.mpg.mix.core.SdkManager;
import com.meta.android.mpg.mix.db.AccountHistoryDao;
import com.meta.android.mpg.mix.event.EventBus;
import com.meta.android.mpg.mix.model.AccountInfo;
import com.meta.android.mpg.mix.model.AccountRecord;
import com.meta.android.mpg.mix.util.AppContextHolder;
import com.meta.android.mpg.mix.util.JsonUtils;
import com.meta.android.mpg.mix.util.Logger;
import com.meta.android.mpg.mix.util.Prefs;
import com.meta.android.mpg.mix.util.ThreadPool;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AccountStore {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AccountStore instance;
    /**
     * A HashSet, so adding the same listener twice keeps one entry, and the order of notification
     * is not defined.
     */
    private Set<AccountListener> listeners = new HashSet<>();

    /**
     * Finds the history row by uuid, or starts a new one when none exists, copies the current
     * fields over it and saves it back.
     */
    private void saveHistory(AccountInfo accountInfo) {
        AccountHistoryDao history = AccountHistoryDao.getInstance(AppContextHolder.getApplication());
        AccountRecord record = AccountHistoryDao.getInstance(AppContextHolder.getApplication()).find(accountInfo.uuid);
        Logger.debug("保存历史记录，是否有数据， %s", record);

        if (record == null) {
            record = new AccountRecord();
        }
        record.uuid = accountInfo.uuid;
        record.account = accountInfo.account;
        record.avatar = accountInfo.avatar;
        record.nickname = accountInfo.nickname;
        // Each save counts as one more login for this uuid.
        record.loginCount++;
        record.profile = accountInfo.profile;
        history.save(record);
    }

    public static AccountStore getInstance() {
        if (instance == null) {
            instance = new AccountStore();
        }
        return instance;
    }

    /**
     * Runs on the thread that called saveAccountInfo; a listener that adds or removes listeners
     * inside onAccountChanged makes the HashSet iterator throw ConcurrentModificationException.
     */
    private void notifyListeners(AccountInfo newInfo) {
        for (AccountListener listener : listeners) {
            listener.onAccountChanged(newInfo);
        }
    }

    /**
     * The key is the prefix plus the id, so id "42" reads "meta_new_effective_user_42"; -1 comes
     * back when nothing is stored for it.
     */
    public int getNewEffectiveUserCount(String id) {
        return Prefs.getInt(SdkManager.getInstance().getContext(), "meta_new_effective_user_" + id, -1);
    }

    /**
     * Writes null in place of the account JSON and does nothing without an application; history
     * and sessions are left as they are.
     */
    public void clearAccountInfo() {
        if (AppContextHolder.getApplication() != null) {
            Prefs.putString(AppContextHolder.getApplication(), "meta_account_info", null);
        }
    }

    public void saveAccountInfo(final AccountInfo info) {
        final Context context = AppContextHolder.getApplication();
        // A null info or a missing application returns without notifying anyone or storing
        // anything.
        if (info == null || context == null) {
            return;
        }

        // Listeners hear of the change before the JSON is written, so a listener that calls
        // getAccountInfo at once may still read the previous account.
        notifyListeners(info);
        // The JSON write and the history update run off the caller thread, in that order; then
        // event 1004 tells the open screens to reload from the stored account.
        ThreadPool.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Prefs.putString(context, "meta_account_info", JsonUtils.toJson(info));
                saveHistory(info);
                EventBus.getInstance().post(1004);
            }
        });
    }

    /**
     * Null listeners are ignored.
     */
    public void addListener(AccountListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void setNewEffectiveUserCount(String id, int count) {
        Prefs.putInt(SdkManager.getInstance().getContext(), "meta_new_effective_user_" + id, count);
    }

    void setNewUser(String id, boolean isNew) {
        Prefs.putBoolean(SdkManager.getInstance().getContext(), "meta_new_user_" + id, isNew);
    }

    /**
     * Returns an empty string, not null, when no phone is stored.
     */
    public String getUserPhone() {
        return Prefs.getString(SdkManager.getInstance().getContext(), "meta_user_phone", "");
    }

    void setUserPhone(String phone) {
        Prefs.putString(SdkManager.getInstance().getContext(), "meta_user_phone", phone);
    }

    /**
     * Returns a new empty AccountInfo when there is no application or no stored JSON; otherwise it
     * returns what JsonUtils.fromJson makes of the string.
     */
    public AccountInfo getAccountInfo() {
        Application context = AppContextHolder.getApplication();
        AccountInfo info = new AccountInfo();
        if (context != null) {
            String value = Prefs.getString(context, "meta_account_info", null);
            if (value != null) {
                info = JsonUtils.fromJson(value, AccountInfo.class);
            }
        }
        return info;
    }

    public void removeListener(AccountListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    /**
     * Sessions are kept per account, as one JSON object {account: sessionId} in Prefs.
     */
    private JSONObject readSessions() {
        String value = Prefs.getString(AppContextHolder.getApplication(), "meta_account_sessions", null);
        try {
            // Stored text that fails to parse counts as an empty map, so the next saveSession
            // replaces it.
            return value == null ? new JSONObject() : new JSONObject(value);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * Reads the whole map, changes one entry and writes it all back; a null account is ignored.
     * For example, {"a":"s1"} followed by saveSession("b", "s2") stores {"a":"s1","b":"s2"}.
     */
    void saveSession(String account, String sessionId) {
        if (account == null) {
            return;
        }
        JSONObject sessions = readSessions();
        try {
            // With org.json, putting a null sessionId removes the account's entry.
            sessions.put(account, sessionId);
        } catch (Exception e) {
            Logger.e("save session failed", e);
        }
        // The map is written back even when the put failed.
        Prefs.putString(AppContextHolder.getApplication(), "meta_account_sessions", sessions.toString());
    }

    /**
     * @return the session saved for the account, or null
     */
    public String getSession(String account) {
        return account == null ? null : readSessions().optString(account, null);
    }

    /**
     * Drops every account whose session equals sessionId, so {"a":"s1","b":"s1","c":"s2"} with
     * "s1" leaves {"c":"s2"}. A null sessionId throws a NullPointerException on the first key.
     */
    void removeSession(String sessionId) {
        JSONObject sessions = readSessions();
        // The matching accounts are collected first and removed only after the key iteration has
        // finished.
        List<String> accounts = new ArrayList<>();
        Iterator<String> keys = sessions.keys();
        while (keys.hasNext()) {
            String account = keys.next();
            if (sessionId.equals(sessions.optString(account))) {
                accounts.add(account);
            }
        }
        for (String account : accounts) {
            sessions.remove(account);
        }
        Prefs.putString(AppContextHolder.getApplication(), "meta_account_sessions", sessions.toString());
    }

    /**
     * True as soon as the history table holds at least one row.
     */
    public boolean hasHistoryAccounts() {
        return AccountHistoryDao.getInstance(AppContextHolder.getApplication()).count() > 0;
    }

    public boolean isNewUser(String id) {
        // False when nothing is stored for the id.
        return Prefs.getBoolean(SdkManager.getInstance().getContext(), "meta_new_user_" + id, false);
    }

    public interface AccountListener {
        void onAccountChanged(AccountInfo newAccount);
    }

}
