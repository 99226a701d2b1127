/*
 * Reads and edits rows of the user settings table. query returns the requested columns of the
 * first row the cursor yields, as strings in request order. update and delete target rows by uid.
 * The private insert writes a row of default values under uid "-1", but only when the table
 * already exists. Most methods skip their work when the handle is closed or the table is missing;
 * delete checks only that the handle is open.
 */
package com.melrenia.wearhealth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class UserSettingDao extends BaseDao {

	public UserSettingDao(Context context) {
		super(context);
	}
	
	/**
	 * Every value is stored as a string, including the numeric defaults such as height 170 and
	 * interval 60.
	 */
	private void insert() {
		if (db.isOpen()) {
			if (tabbleIsExist(DbHelper.USER_SETTING_TABLE)) {
				ContentValues values = new ContentValues();
				values.put("uid", "-1");
				values.put("head_url", "");
				values.put("height", "170");
				values.put("weight", "120");
				values.put("age", "");
				values.put("sex", "0");
				values.put("birthday", "");
				values.put("time_format", "24");
				values.put("notice_call", "1");
				values.put("measure_intervals", "60");
				values.put("notice_alarm", "1");
				values.put("bracelet_mac", "");
				db.insert(DbHelper.USER_SETTING_TABLE, null, values);
			} 
		}
	}
	
	/**
	 * There is no selection or ordering, so with several rows the one used is whichever SQLite
	 * returns first. The list is empty when there are no rows, the handle is closed or the table
	 * is missing; otherwise it holds columns.length entries.
	 */
	public List<String> query(String... columns) {
		List<String> uids = new ArrayList<String>();
		if (db.isOpen()) {
			if (tabbleIsExist(DbHelper.USER_SETTING_TABLE)) {
				Cursor cursor = db.query(DbHelper.USER_SETTING_TABLE, columns, 
						null, null, null, null, null);	
				if (cursor != null ) {
					if (cursor.moveToNext()) {
						for (int i = 0; i < columns.length; i++) {
							uids.add(cursor.getString(i));
						}
					}
				}
				cursor.close();
			}
		}
		return uids;
	}
	
	/**
	 * Applies the values to every row whose uid matches. Their keys must be existing column names
	 * of the settings table.
	 */
	public void update(String uid,ContentValues values) {
		if (db.isOpen()) {
			if (tabbleIsExist(DbHelper.USER_SETTING_TABLE)) {
				db.update(DbHelper.USER_SETTING_TABLE, values, 
						"uid = ?", new String[] {uid});
			}
		}
	}
	
	public void delete(String uid) {
		if (db.isOpen()) {
			db.delete(DbHelper.USER_SETTING_TABLE, "uid = ?", new String[] {uid});
		}
	}
}
