/*
 * Records local measurement results, one MeasureInfo per row in MEASURE_TABLE, holding health,
 * heart, sport, sleep, drink and night values. insert creates the table on first use and writes a
 * row. delete removes rows by measure_time, and query lists a user's measurements newest first.
 * insertValues and query print debug lines to standard output.
 */
package com.melrenia.wearhealth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melrenia.wearhealth.bean.MeasureInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据
 */
public class MeasureDao extends BaseDao {
    public MeasureDao(Context context) {
        super(context);
    }

    /**
     * Called only from insert, after insert has checked that the database is open and the table
     * exists.
     */
    private void insertValues(MeasureInfo info) {
        System.out.println("------" + DbHelper.MEASURE_TABLE);
        ContentValues values = new ContentValues();
        values.put("uid", info.getUid());
        values.put("measure_time", info.getMeasure_time());
        values.put("type", info.getType());
        values.put("health_value", info.getHealth_value());
        values.put("heart_value", info.getHeart_value());
        values.put("sport_value", info.getSport_value());
        values.put("sleep_value", info.getSleep_value());
        values.put("drink_value", info.getDrink_value());
        values.put("night_value", info.getNight_value());
        db.insert(DbHelper.MEASURE_TABLE, null, values);
        System.out.println("插入数据-----" + info.toString());
    }

    /**
     * No write happens on a closed database. When tabbleIsExist does not report the table,
     * dbHelper creates it and the row is inserted straight after.
     */
    public void insert(MeasureInfo info) {
        if (db.isOpen()) {
            if (tabbleIsExist(DbHelper.MEASURE_TABLE)) {
                insertValues(info);
            } else {
                dbHelper.createMeasureTable(db);
                insertValues(info);
            }
        }
    }

    // delete rows
    public void delete(String time) {
        // datetime() normalises both sides, so every row stored for that moment is removed, for
        // all uids. Text that cannot be parsed becomes NULL and matches nothing.
        if (db.isOpen()) {
            db.delete(DbHelper.MEASURE_TABLE, "datetime(measure_time) = datetime(?) ", new String[]{time});
        }
    }

    public List<MeasureInfo> query(String uid) {
        List<MeasureInfo> list = new ArrayList<>();
        System.out.println("------" + DbHelper.MEASURE_TABLE);
        if (!db.isOpen() || !tabbleIsExist(DbHelper.MEASURE_TABLE)) {
            return list;
        }
        // Sorting on the measure_time text puts the newest first only while all times share one
        // fixed-width format.
        Cursor cursor = db.query(DbHelper.MEASURE_TABLE, new String[]{"uid", "measure_time", "type",
                        "health_value", "heart_value", "sport_value", "sleep_value",
                        "drink_value", "night_value"}, "uid =?", new String[]{uid}, null, null,
                "measure_time desc", null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                MeasureInfo info = new MeasureInfo();
                info.setUid(cursor.getString(0));
                info.setMeasure_time(cursor.getString(1));
                info.setType(cursor.getString(2));
                // The six value columns are read with getInt and handed to the MeasureInfo setters
                // as ints. Only uid, measure_time and type stay strings.
                info.setHealth_value(cursor.getInt(3));
                info.setHeart_value(cursor.getInt(4));
                info.setSport_value(cursor.getInt(5));
                info.setSleep_value(cursor.getInt(6));
                info.setDrink_value(cursor.getInt(7));
                info.setNight_value(cursor.getInt(8));
                list.add(info);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }
}
