/*
 * Keeps the extra dense heart-rate samples recorded while drinking, one DrinkHeartBean per row in
 * DRINK_HEART_TABLE. insert builds the table on first use. query returns all of a user's samples
 * for one drink_date, and queryNotUpload narrows that set to the rows whose tag equals the given
 * file name. Both reads return an empty list rather than null when the database is closed, the
 * table is missing or nothing matches.
 */
package com.melrenia.wearhealth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melrenia.wearhealth.bean.DrinkHeartBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 喝水时多余的密集心率数据
 */
public class DrinkDao extends BaseDao {
    public DrinkDao(Context context) {
        super(context);
    }

    //插入
    public void insert(DrinkHeartBean info) {
        if (db.isOpen()) {
            if (tabbleIsExist(DbHelper.DRINK_HEART_TABLE)) {
                insertValues(info);
            } else {
                dbHelper.createDrinkHeartTable(db);
                insertValues(info);
            }
        }
    }

    // 插入数据
    private void insertValues(DrinkHeartBean info) {
        ContentValues values = new ContentValues();
        values.put("uid", info.getUid());
        values.put("drink_date", info.getDrinkDate());
        values.put("drink_time", info.getDrinkTime());
        values.put("heart_value", info.getHeartValue());
        values.put("tag", info.getTag());
        db.insert(DbHelper.DRINK_HEART_TABLE, null, values);
    }

    /**
     * drink_date is compared as plain text with =, so date must be written in exactly the form
     * that insert stored. No orderBy is given, so rows come back in no set order.
     */
    public List<DrinkHeartBean> query(String uid, String date) {
        List<DrinkHeartBean> list = new ArrayList<>();
        if (!db.isOpen() || !tabbleIsExist(DbHelper.DRINK_HEART_TABLE)) {
            return list;
        }
        // The projection order fixes the column indexes 0 to 4 that are read below.
        Cursor cursor = db.query(DbHelper.DRINK_HEART_TABLE, new String[]{"uid", "drink_date", "drink_time", "heart_value", "tag"}, "uid = ? and drink_date = ?", new String[]{uid, date}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DrinkHeartBean info = new DrinkHeartBean();
                info.setUid(cursor.getString(0));
                info.setDrinkDate(cursor.getString(1));
                info.setDrinkTime(cursor.getString(2));
                info.setHeartValue(cursor.getString(3));
                info.setTag(cursor.getString(4));
                list.add(info);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * The fileName argument is matched against the tag column, so only samples tagged with that
     * name are returned. Otherwise the query is the same as query, including its unordered result.
     */
    public List<DrinkHeartBean> queryNotUpload(String uid, String date, String fileName) {
        List<DrinkHeartBean> list = new ArrayList<>();
        if (!db.isOpen() || !tabbleIsExist(DbHelper.DRINK_HEART_TABLE)) {
            return list;
        }

        Cursor cursor = db.query(DbHelper.DRINK_HEART_TABLE, new String[]{"uid", "drink_date", "drink_time", "heart_value", "tag"}, "uid = ? and drink_date = ? and tag = ?", new String[]{uid, date, fileName}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                DrinkHeartBean info = new DrinkHeartBean();
                info.setUid(cursor.getString(0));
                info.setDrinkDate(cursor.getString(1));
                info.setDrinkTime(cursor.getString(2));
                info.setHeartValue(cursor.getString(3));
                info.setTag(cursor.getString(4));
                list.add(info);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }
}
