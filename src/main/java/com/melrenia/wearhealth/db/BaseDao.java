package com.melrenia.wearhealth.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Parent of the DAOs. All of them share DbHelper's one database, which is opened here and stays
 * open for the life of the process.
 */
public class BaseDao {

    protected DbHelper dbHelper;
    protected SQLiteDatabase db;

    /**
     * Goes through DbHelper.getInstance, which also fixes the per-user table names.
     */
    public BaseDao(Context context) {
        dbHelper = DbHelper.getInstance(context);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * True when a table of exactly this name exists in the database.
     */
    public boolean tabbleIsExist(String tableName) {
        Cursor cursor = db.rawQuery(
                "select count(*) from sqlite_master where type = 'table' and name = ?",
                new String[]{tableName});
        boolean exists = cursor.moveToFirst() && cursor.getInt(0) > 0;
        cursor.close();
        return exists;
    }
}
