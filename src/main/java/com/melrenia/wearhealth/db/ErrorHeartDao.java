/*
 * Saves abnormal heart readings as ErrorHeartBean rows in ERROR_HEART_TABLE and reads them back
 * per user and day. insert creates the table when it is first needed. query returns every row for
 * one uid and error_date, as an empty list when the database is closed, the table is missing or
 * nothing matches.
 */
package com.melrenia.wearhealth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melrenia.wearhealth.bean.ErrorHeartBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 异常数据
 */
public class ErrorHeartDao extends BaseDao {
    public ErrorHeartDao(Context context) {
        super(context);
    }

    /**
     * Does nothing on a closed database. When tabbleIsExist does not report the table, dbHelper
     * creates it before the first insert.
     */
    public void insert(ErrorHeartBean info) {
        if (db.isOpen()) {
            if (tabbleIsExist(DbHelper.ERROR_HEART_TABLE)) {
                insertValues(info);
            } else {
                dbHelper.createErrorHeartTable(db);
                insertValues(info);
            }
        }
    }

    private void insertValues(ErrorHeartBean info) {
        ContentValues values = new ContentValues();
        values.put("uid", info.getUid());
        values.put("error_date", info.getErrorDate());
        values.put("error_time", info.getErrorTime());
        values.put("heart_value", info.getHeartValue());
        values.put("tag", info.getTag());
        db.insert(DbHelper.ERROR_HEART_TABLE, null, values);
    }

    public List<ErrorHeartBean> query(String uid, String date) {
        List<ErrorHeartBean> list = new ArrayList<>();
        if (!db.isOpen() || !tabbleIsExist(DbHelper.ERROR_HEART_TABLE)) {
            return list;
        }

        // Both uid and error_date must match exactly as text, and no ordering is requested. The
        // projection order sets the indexes 0 to 4 read below.
        Cursor cursor = db.query(DbHelper.ERROR_HEART_TABLE, new String[]{"uid", "error_date", "error_time", "heart_value", "tag"}, "uid = ?and error_date=?", new String[]{uid, date}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                ErrorHeartBean info = new ErrorHeartBean();
                info.setUid(cursor.getString(0));
                info.setErrorDate(cursor.getString(1));
                info.setErrorTime(cursor.getString(2));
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
