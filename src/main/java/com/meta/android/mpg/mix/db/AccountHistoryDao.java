/*
 * Keeps one SQLite row per uuid for each account that has logged in on this device. find() reads
 * one account; findAll() lists them newest first by update_time; count() gives the row count.
 * save() writes the whole row and stamps it with the current time. read() maps a cursor row back
 * to an AccountRecord, leaving out update_time.
 */
package com.meta.android.mpg.mix.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meta.android.mpg.mix.model.AccountRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts that have logged in on this device, one row per uuid, in SQLite.
 */
public class AccountHistoryDao {
    private static final String DB_NAME = "mpg_account_history.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "account_history";

    /**
     * A lazy singleton with double-checked locking; volatile makes a fully constructed DAO visible
     * to other threads.
     */
    private static volatile AccountHistoryDao instance;
    private final SQLiteOpenHelper helper;

    private AccountHistoryDao(Context context) {
        // Only the application context is kept, so the activity passed to the first getInstance
        // call is not held.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // uuid as primary key is what lets save() replace a row instead of adding a
                // duplicate.
                db.execSQL("CREATE TABLE " + TABLE + " (uuid TEXT PRIMARY KEY, account TEXT, avatar TEXT,"
                        + " nickname TEXT, login_count INTEGER, profile TEXT, update_time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The context matters only on the first call; later calls return the existing instance
     * whatever they pass.
     */
    public static AccountHistoryDao getInstance(Context context) {
        if (instance == null) {
            synchronized (AccountHistoryDao.class) {
                if (instance == null) {
                    instance = new AccountHistoryDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * @return the record with this uuid, or null when there is none
     */
    public AccountRecord find(String uuid) {
        // Returns early because a null uuid would match no row anyway.
        if (uuid == null) {
            return null;
        }
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT * FROM " + TABLE + " WHERE uuid = ?", new String[]{uuid});
        try {
            // moveToFirst() is false when nothing matches, giving null instead of an empty record.
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts the record, or replaces the row with the same uuid; it becomes the most recent one.
     */
    public void save(AccountRecord record) {
        ContentValues values = new ContentValues();
        values.put("uuid", record.uuid);
        values.put("account", record.account);
        values.put("avatar", record.avatar);
        values.put("nickname", record.nickname);
        // Stored as given; nothing here counts logins.
        values.put("login_count", record.loginCount);
        values.put("profile", record.profile);
        // The write time, not anything in the record, decides the order in findAll().
        values.put("update_time", System.currentTimeMillis());
        // REPLACE deletes and rewrites the whole row, so a field left null in the record becomes
        // null in the table.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * @return all records, the most recently saved first
     */
    public List<AccountRecord> findAll() {
        List<AccountRecord> records = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT * FROM " + TABLE + " ORDER BY update_time DESC", null);
        try {
            while (cursor.moveToNext()) {
                records.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    /**
     * SQLite's COUNT(*) returns one row even for an empty table, so this gives 0 when no accounts
     * are stored.
     */
    public int count() {
        Cursor cursor = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is absent from the query;
     * update_time is not copied into the record.
     */
    private AccountRecord read(Cursor cursor) {
        AccountRecord record = new AccountRecord();
        record.uuid = cursor.getString(cursor.getColumnIndexOrThrow("uuid"));
        record.account = cursor.getString(cursor.getColumnIndexOrThrow("account"));
        record.avatar = cursor.getString(cursor.getColumnIndexOrThrow("avatar"));
        record.nickname = cursor.getString(cursor.getColumnIndexOrThrow("nickname"));
        record.loginCount = cursor.getInt(cursor.getColumnIndexOrThrow("login_count"));
        record.profile = cursor.getString(cursor.getColumnIndexOrThrow("profile"));
        return record;
    }
}
