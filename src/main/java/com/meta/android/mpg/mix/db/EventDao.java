/*
 * Stores tracking events that failed to send as rows in SQLite, so they can be sent again in
 * batches. insert() adds one JSON body with its time. query() returns the oldest rows up to a
 * limit, and delete() removes the rows of a batch once it has gone out. A singleton built on the
 * application context gives every caller the same database helper.
 */
package com.meta.android.mpg.mix.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.meta.android.mpg.mix.model.CachedEvent;
import com.meta.android.mpg.mix.util.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracking events that failed to send, kept in SQLite until a later send succeeds.
 */
public class EventDao {
    private static final String DB_NAME = "mpg_event_cache.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "event_cache";

    private static volatile EventDao instance;
    private final SQLiteOpenHelper helper;

    private EventDao() {
        // Uses AppContextHolder's context when the first getInstance() call builds the singleton.
        helper = new SQLiteOpenHelper(AppContextHolder.getContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE
                        + " (id INTEGER PRIMARY KEY AUTOINCREMENT, body TEXT, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static EventDao getInstance() {
        if (instance == null) {
            synchronized (EventDao.class) {
                if (instance == null) {
                    instance = new EventDao();
                }
            }
        }
        return instance;
    }

    public void insert(String json, long time) {
        ContentValues values = new ContentValues();
        values.put("body", json);
        values.put("time", time);
        // insertOrThrow raises SQLException on failure instead of returning -1, so the caller sees
        // the failure.
        helper.getWritableDatabase().insertOrThrow(TABLE, null, values);
    }

    /**
     * @return up to limit events, oldest first
     */
    public List<CachedEvent> query(int limit) {
        List<CachedEvent> events = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "SELECT id, body, time FROM " + TABLE + " ORDER BY id LIMIT ?",
                new String[]{String.valueOf(limit)});
        try {
            while (cursor.moveToNext()) {
                CachedEvent event = new CachedEvent();
                event.id = cursor.getLong(0);
                event.body = cursor.getString(1);
                event.time = cursor.getLong(2);
                events.add(event);
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    public void delete(List<CachedEvent> events) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // All deletions share one transaction: if one throws, endTransaction rolls back the batch,
        // so either every row goes or none does.
        db.beginTransaction();
        try {
            for (CachedEvent event : events) {
                // An id that is already gone deletes nothing and does not fail the batch.
                db.delete(TABLE, "id = ?", new String[]{String.valueOf(event.id)});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
