/*
 * Keeps the watch alarms in alarm_table of the database shared through BaseDao. Every method first
 * checks that the database is open; insert creates the table on first use, while query, update,
 * updateClock and delete only act once the table exists. Rows are matched by id, so the item
 * passed to update, updateClock or delete needs the id it was inserted with.
 */
package com.melrenia.wearhealth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melrenia.wearhealth.bean.AlarmClockItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The alarms of alarm_table. Alarms are told apart by their id, which AlarmClockActivity keeps
 * unique.
 */
public class AlarmDao extends BaseDao {
    public AlarmDao(Context context) {
        super(context);
    }

    /**
     * All alarms in the order they were added. Empty when the table does not exist yet.
     */
    public List<AlarmClockItem> query() {
        List<AlarmClockItem> list = new ArrayList<>();
        // A closed database or missing table gives an empty list, never null, so callers can
        // iterate the result directly.
        if (!db.isOpen() || !tabbleIsExist(DbHelper.ALARM_TABLE)) {
            return list;
        }
        // The column order here fixes the cursor indices 0 to 3 read below; change them together.
        Cursor cursor = db.query(DbHelper.ALARM_TABLE, new String[]{"id", "time", "repeat", "weekDay"},
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            AlarmClockItem item = new AlarmClockItem();
            item.setId(cursor.getInt(0));
            item.setTimeAlarm(cursor.getString(1));
            item.setRepeat(cursor.getInt(2));
            item.setWeekDay(cursor.getString(3));
            list.add(item);
        }
        cursor.close();
        return list;
    }

    public void insert(AlarmClockItem item) {
        if (db.isOpen()) {
            // The table is made lazily here, so until the first alarm is added the other methods
            // do nothing.
            if (!tabbleIsExist(DbHelper.ALARM_TABLE)) {
                dbHelper.createAlarmTable(db);
            }
            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("time", item.getTimeAlarm());
            values.put("repeat", item.getRepeat());
            values.put("weekDay", item.getWeekDay());
            db.insert(DbHelper.ALARM_TABLE, null, values);
        }
    }

    /**
     * Stores only the repeat flags, which carry the on/off switch in bit 7.
     */
    public void update(AlarmClockItem item) {
        if (db.isOpen() && tabbleIsExist(DbHelper.ALARM_TABLE)) {
            ContentValues values = new ContentValues();
            values.put("repeat", item.getRepeat());
            // The where argument is the id as text; SQLite matches it to the stored number, and
            // every row with that id is changed.
            db.update(DbHelper.ALARM_TABLE, values, "id = ?", new String[]{String.valueOf(item.getId())});
        }
    }

    /**
     * Stores an edited alarm: time, repeat flags and weekdays.
     */
    public void updateClock(AlarmClockItem item) {
        if (db.isOpen() && tabbleIsExist(DbHelper.ALARM_TABLE)) {
            ContentValues values = new ContentValues();
            values.put("time", item.getTimeAlarm());
            values.put("repeat", item.getRepeat());
            values.put("weekDay", item.getWeekDay());
            db.update(DbHelper.ALARM_TABLE, values, "id = ?", new String[]{String.valueOf(item.getId())});
        }
    }

    public void delete(AlarmClockItem item) {
        if (db.isOpen() && tabbleIsExist(DbHelper.ALARM_TABLE)) {
            // Deleting an id that is not stored removes nothing and raises no error.
            db.delete(DbHelper.ALARM_TABLE, "id = ?", new String[]{String.valueOf(item.getId())});
        }
    }
}
