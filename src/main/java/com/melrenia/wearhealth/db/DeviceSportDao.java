/*
 * Stores and reads back the sport-mode records returned by the watch, one DeviceSportRecord per
 * row in DEVICE_SPORT_TABLE of the database held by BaseDao. insert creates the table on first use
 * and then writes the row. query looks one record up by its date, queryAll lists a user's records
 * newest first, and delete removes rows by date. Every method first checks that db is open and
 * otherwise does nothing or returns an empty result. All values travel as strings, in the column
 * order fixed by the constants below.
 */
package com.melrenia.wearhealth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melrenia.wearhealth.bean.DeviceSportRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 备份手表返回的运动模式数据
 */
public class DeviceSportDao extends BaseDao {
    /**
     * Column names used by insertValues and by the projections of both queries. The selection and
     * orderBy strings spell device_date and uid as literals, so renaming a column means editing
     * those strings as well. Both queries read results by position, so each projection array must
     * stay in the order of the setters called on indexes 0 to 8.
     */
    public static final String DeviceDaoUid = "uid";
    public static final String DeviceDaoDate = "device_date";
    public static final String DeviceDaoDuration = "device_sport_duration";
    public static final String DeviceDaoStep = "device_step";
    public static final String DeviceDaoCalories = "device_calories";
    public static final String DeviceDaoDistance = "device_distance";
    public static final String DeviceDaoHr = "device_hr";
    public static final String DeviceDaoSportType = "device_sport_type";
    public static final String DeviceDaoUiType = "device_ui_type";


    public DeviceSportDao(Context context) {
        super(context);
    }

    /**
     * Writes nothing when the database is closed. If tabbleIsExist does not report the table,
     * dbHelper creates it before the row is inserted, so the first insert also sets up the schema.
     */
    public void insert(DeviceSportRecord info) {
        if (db.isOpen()) {
            if (tabbleIsExist(DbHelper.DEVICE_SPORT_TABLE)) {
                System.out.println("运动模式数据 表存在了-不创建-插入");
                insertValues(info);
            } else {
                System.out.println("运动模式数据 表不存在-创建-插入");
                dbHelper.creatDeviceSportTable(db);
                insertValues(info);
            }
        }
    }

    private void insertValues(DeviceSportRecord info) {
        ContentValues values = new ContentValues();
        values.put(DeviceDaoUid, info.getUid());
        values.put(DeviceDaoDate, info.getDevice_date());
        values.put(DeviceDaoDuration, info.getDevice_sport_duration());
        values.put(DeviceDaoStep, info.getDevice_step());
        values.put(DeviceDaoCalories, info.getDevice_calories());
        values.put(DeviceDaoDistance, info.getDevice_distance());
        values.put(DeviceDaoHr, info.getDevice_hr());
        values.put(DeviceDaoSportType, info.getDevice_sport_type());
        values.put(DeviceDaoUiType, info.getDevice_ui_type());
        db.insert(DbHelper.DEVICE_SPORT_TABLE, null, values);
    }


    /**
     * Returns null when the database is closed or the table is missing. When no row matches it
     * returns a new, unfilled record, so callers must tell these two cases apart.
     */
    public DeviceSportRecord query(String time) {
        if (!db.isOpen() || !tabbleIsExist(DbHelper.DEVICE_SPORT_TABLE)) {
            return null;
        }
        DeviceSportRecord record = new DeviceSportRecord();
        // SQLite's datetime() normalises both the stored date and the argument before comparing,
        // so two texts that SQLite reads as the same moment still match. A string SQLite cannot
        // parse becomes NULL and never matches.
        Cursor cursor = db.query(DbHelper.DEVICE_SPORT_TABLE, new String[]{DeviceDaoUid, DeviceDaoDate, DeviceDaoDuration, DeviceDaoStep, DeviceDaoCalories, DeviceDaoDistance, DeviceDaoHr, DeviceDaoSportType, DeviceDaoUiType}, "datetime(device_date) = datetime(?)", new String[]{time}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            // The same record object is filled on every pass, so if several rows share the date,
            // the fields hold the values of the last row read.
            while (cursor.moveToNext()) {
                record.setUid(cursor.getString(0));
                record.setDevice_date(cursor.getString(1));
                record.setDevice_sport_duration(cursor.getString(2));
                record.setDevice_step(cursor.getString(3));
                record.setDevice_calories(cursor.getString(4));
                record.setDevice_distance(cursor.getString(5));
                record.setDevice_hr(cursor.getString(6));
                record.setDevice_sport_type(cursor.getString(7));
                record.setDevice_ui_type(cursor.getString(8));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return record;
    }


    public List<DeviceSportRecord> queryAll(String uid) {
        List<DeviceSportRecord> list = new ArrayList<>();
        if (!db.isOpen() || !tabbleIsExist(DbHelper.DEVICE_SPORT_TABLE)) {
            return list;
        }
        // "device_date desc" sorts by the stored text, which puts the newest first only while
        // every date is written in one fixed-width format.
        Cursor cursor = db.query(DbHelper.DEVICE_SPORT_TABLE, new String[]{DeviceDaoUid, DeviceDaoDate, DeviceDaoDuration, DeviceDaoStep, DeviceDaoCalories, DeviceDaoDistance, DeviceDaoHr, DeviceDaoSportType, DeviceDaoUiType}, "uid = ?", new String[]{uid}, null, null, "device_date desc", null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DeviceSportRecord record = new DeviceSportRecord();
                record.setUid(cursor.getString(0));
                record.setDevice_date(cursor.getString(1));
                record.setDevice_sport_duration(cursor.getString(2));
                record.setDevice_step(cursor.getString(3));
                record.setDevice_calories(cursor.getString(4));
                record.setDevice_distance(cursor.getString(5));
                record.setDevice_hr(cursor.getString(6));
                record.setDevice_sport_type(cursor.getString(7));
                record.setDevice_ui_type(cursor.getString(8));
                list.add(record);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }


    /**
     * Uses the same datetime() comparison as query, so it removes every row for that moment, for
     * all uids.
     */
    public void delete(String time) {
        if (db.isOpen()) {
            db.delete(DbHelper.DEVICE_SPORT_TABLE, "datetime(device_date) = datetime(?) ", new String[]{time});
        }
    }
}
