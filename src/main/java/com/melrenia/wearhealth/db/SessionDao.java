/*
 * Holds chat session summaries, keyed by friend_id, with the name, time and content of each row.
 * insert creates the table on first use and writes with replace. query returns the newest row for
 * one friend as a map, and querySessionList returns every row newest first. update and delete
 * change or remove a friend's rows. Results are plain maps keyed by column name rather than bean
 * objects.
 */
package com.melrenia.wearhealth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 聊天数据内容
 */
public class SessionDao extends BaseDao {
    public SessionDao(Context context) {
        super(context);
    }

    /**
     * Skips the write on a closed database. Otherwise it creates the table through dbHelper when
     * tabbleIsExist does not report it, then writes the row.
     */
    public void insert(String name, String time, String content, String friendId) {
        if (db.isOpen()) {
            if (tabbleIsExist(DbHelper.SESSION_TABLE)) {
                insertValue(name, time, content, friendId);
            } else {
                dbHelper.createSessionTable(db);
                insertValue(name, time, content, friendId);
            }

        }
    }

    private void insertValue(String name, String time, String content, String friendId) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("time", time);
        values.put("content", content);
        values.put("friend_id", friendId);
        // SQLiteDatabase.replace inserts the row, and when the row clashes with a unique or
        // primary key, it removes the clashing row first. Which columns trigger that depends on
        // the schema that dbHelper creates.
        db.replace(DbHelper.SESSION_TABLE, null, values);
    }


    /**
     * Returns an empty map when the database is closed, the table is missing or the friend has no
     * rows. Otherwise it reads only the first row by "time desc", so among several rows for a
     * friend, the one with the highest time text wins.
     */
    public Map<String, String> query(String friendId) {
        // The TreeMap keeps the four keys in alphabetical order.
        Map<String, String> map = new TreeMap<>();
        if (!db.isOpen() || !tabbleIsExist(DbHelper.SESSION_TABLE)) {
            return map;
        }
        Cursor cursor = db.query(DbHelper.SESSION_TABLE, new String[]{"name", "time", "content",
                        "friend_id"}, "friend_id = ?", new String[]{friendId}, null, null,
                "time desc", null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToNext()) {
                map.put("name", cursor.getString(0));
                map.put("time", cursor.getString(1));
                map.put("content", cursor.getString(2));
                map.put("friend_id", cursor.getString(3));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return map;
    }


    public List<Map<String, String>> querySessionList() {
        List<Map<String, String>> list = new ArrayList<>();
        if (!db.isOpen() || !tabbleIsExist(DbHelper.SESSION_TABLE)) {
            return list;
        }
        // There is no selection, so rows for every friend are returned. Each row becomes its own
        // HashMap with the same four keys that query uses.
        Cursor cursor = db.query(DbHelper.SESSION_TABLE, new String[]{"friend_id", "name", "time", "content"}, null, null, null, null, "time desc", null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                Map<String, String> map = new HashMap<>();
                map.put("friend_id", cursor.getString(0));
                map.put("name", cursor.getString(1));
                map.put("time", cursor.getString(2));
                map.put("content", cursor.getString(3));
                list.add(map);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }


    /**
     * Changes time and content on every row for friendId and keeps name. No row is created when
     * the friend has none, and nothing happens when the table is missing.
     */
    public void update(String time, String content, String friendId) {
        if (!db.isOpen() || !tabbleIsExist(DbHelper.SESSION_TABLE)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("content", content);
        db.update(DbHelper.SESSION_TABLE, values, "friend_id = ?", new String[]{friendId});
    }


    /**
     * Removes all rows for the friend, but only when the database is open and the table exists.
     */
    public void delete(String friendId) {
        if (db.isOpen() && tabbleIsExist(DbHelper.SESSION_TABLE)) {
            db.delete(DbHelper.SESSION_TABLE, "friend_id = ?", new String[]{friendId});
        }
    }
}
