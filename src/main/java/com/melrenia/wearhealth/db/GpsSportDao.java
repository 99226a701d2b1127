/*
 * Persists GPS sport sessions as GpsSportRecord rows in GPS_SPORT_TABLE, including the recorded
 * track held in point_data. insert creates the table on first use. query fetches one session by
 * its time, queryAll lists a user's sessions newest first, and delete removes sessions by time.
 * Each method checks that db is open first, and the time column is the key shared by query and
 * delete.
 */
package com.melrenia.wearhealth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melrenia.wearhealth.bean.GpsSportRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * gps运动数据事件
 */
public class GpsSportDao extends BaseDao {
    public GpsSportDao(Context context) {
        super(context);
    }

    /**
     * When the database is closed, nothing is written. When tabbleIsExist does not report the
     * table, dbHelper creates it before the row goes in.
     */
    public void insert(GpsSportRecord info) {
        if (db.isOpen()) {
            if (tabbleIsExist(DbHelper.GPS_SPORT_TABLE)) {
                insertValues(info);
            } else {
                dbHelper.creatGpsSportTable(db);
                insertValues(info);
            }
        }
    }

    private void insertValues(GpsSportRecord info) {
        ContentValues values = new ContentValues();
        values.put("uid", info.getUid());
        values.put("step_value", info.getStep_value());
        values.put("calories_value", info.getCalories_value());
        values.put("distance", info.getDistance());
        values.put("sport_time", info.getSport_time());
        values.put("with_speed", info.getWith_speed());
        values.put("point_data", info.getPoint_data());
        values.put("time", info.getTime());
        db.insert(DbHelper.GPS_SPORT_TABLE, null, values);
    }


    /**
     * Returns null only when the database is closed or the table is missing. With no matching row
     * it returns a new, unfilled record, so a non-null result does not prove that a session was
     * found.
     */
    public GpsSportRecord query(String time) {
        if (!db.isOpen() || !tabbleIsExist(DbHelper.GPS_SPORT_TABLE)) {
            return null;
        }
        GpsSportRecord info = new GpsSportRecord();
        // datetime() on both sides makes SQLite compare the normalised moment rather than the raw
        // text. A time that cannot be parsed becomes NULL and matches nothing.
        Cursor cursor = db.query(DbHelper.GPS_SPORT_TABLE, new String[]{"uid", "step_value", "calories_value", "distance", "sport_time", "with_speed", "point_data", "time"}, "datetime(time) = datetime(?)", new String[]{time}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            // One object is reused across rows, so if several sessions share the same time, the
            // result holds the last row read.
            while (cursor.moveToNext()) {
                info.setUid(cursor.getString(0));
                // step_value is read with getInt while every other column is read as a string, and
                // the int goes straight to setStep_value.
                info.setStep_value(cursor.getInt(1));
                info.setCalories_value(cursor.getString(2));
                info.setDistance(cursor.getString(3));
                info.setSport_time(cursor.getString(4));
                info.setWith_speed(cursor.getString(5));
                info.setPoint_data(cursor.getString(6));
                info.setTime(cursor.getString(7));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return info;
    }


    public List<GpsSportRecord> queryAll(String uid) {
        List<GpsSportRecord> list = new ArrayList<>();
        if (!db.isOpen() || !tabbleIsExist(DbHelper.GPS_SPORT_TABLE)) {
            return list;
        }
        // "time desc" orders by the stored text, which puts the newest first only while all times
        // share one fixed-width format.
        Cursor cursor = db.query(DbHelper.GPS_SPORT_TABLE, new String[]{"uid", "step_value", "calories_value", "distance", "sport_time", "with_speed", "point_data", "time",}, "uid = ?", new String[]{uid}, null, null, "time desc", null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                GpsSportRecord info = new GpsSportRecord();
                info.setUid(cursor.getString(0));
                info.setStep_value(cursor.getInt(1));
                info.setCalories_value(cursor.getString(2));
                info.setDistance(cursor.getString(3));
                info.setSport_time(cursor.getString(4));
                info.setWith_speed(cursor.getString(5));
                info.setPoint_data(cursor.getString(6));
                info.setTime(cursor.getString(7));
                list.add(info);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }


    /**
     * Deletes every row whose time resolves to the same moment, regardless of uid.
     */
    public void delete(String time) {
        if (db.isOpen()) {
            db.delete(DbHelper.GPS_SPORT_TABLE, "datetime(time) = datetime(?) ", new String[]{time});
        }
    }

}
