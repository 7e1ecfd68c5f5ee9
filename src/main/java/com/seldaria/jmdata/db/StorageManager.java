/*
 * Keeps analytics events in one SQLite table keyed by uuid, plus a uuid-to-Event map so repeated
 * reads return the same objects. init must run first, because it creates the open helper that
 * every other method uses. add writes the row and caches the object. getEvents reads rows in rowid
 * order and caches any it has not seen yet. Both delete forms remove the row and the cache entry.
 * The database handle and the map are used without locking, so all calls stay on one worker
 * thread.
 */
package com.seldaria.jmdata.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.seldaria.jmdata.comman.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事件存储，数据库保存事件JSON，内存中保留同一批Event对象（重试次数在进程内累计）
 * 只在工作线程调用
 */
public class StorageManager {
    private static final StorageManager instance = new StorageManager();
    private static final String DB_NAME = "jmdata_events.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "events";
    private static final String COL_UUID = "uuid";
    private static final String COL_DATA = "data";

    private SQLiteOpenHelper helper;
    /**
     * Keyed by uuid, the same key as the table's primary key. Holds every event added or read in
     * this process until it is deleted.
     */
    private final Map<String, Event> cache = new HashMap<String, Event>();

    public static StorageManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // The application context is used so the helper does not keep an Activity alive. The table
        // is created the first time the database file is opened.
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (" + COL_UUID + " TEXT PRIMARY KEY, "
                        + COL_DATA + " TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void add(Event event) {
        ContentValues values = new ContentValues();
        values.put(COL_UUID, event.getUuid());
        values.put(COL_DATA, event.getData().toString());
        // Because of CONFLICT_REPLACE, adding an event whose uuid is already stored overwrites its
        // JSON instead of failing, and the cache entry is replaced by this object too.
        helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        cache.put(event.getUuid(), event);
    }

    /**
     * 按存入顺序返回所有事件，已在内存中的返回同一对象
     */
    public List<Event> getEvents() {
        List<Event> events = new ArrayList<Event>();
        // Ordering by rowid gives insertion order. For a uuid that is already cached, the stored
        // JSON is ignored and the live object, with its in-process state, is returned.
        Cursor cursor = helper.getReadableDatabase().query(TABLE,
                new String[]{COL_UUID, COL_DATA}, null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                String uuid = cursor.getString(0);
                Event event = cache.get(uuid);
                if (event == null) {
                    event = new Event(cursor.getString(1));
                    cache.put(uuid, event);
                }
                events.add(event);
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    public void delete(List<Event> events) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // One transaction covers the whole batch, so the row deletions are committed together only
        // if every delete ran without throwing.
        db.beginTransaction();
        try {
            for (Event event : events) {
                delete(db, event);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void delete(Event event) {
        delete(helper.getWritableDatabase(), event);
    }

    private void delete(SQLiteDatabase db, Event event) {
        db.delete(TABLE, COL_UUID + " = ?", new String[]{event.getUuid()});
        cache.remove(event.getUuid());
    }

    public int getEventNumber() {
        // queryNumEntries returns a long row count, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE);
    }
}
