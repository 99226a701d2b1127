/*
 * Stores and reads workout records in the sport table through the inherited db handle and
 * dbHelper. Each method does nothing, or returns an empty list, while the handle is closed. insert
 * creates the table through dbHelper when tabbleIsExist reports it missing and then writes one
 * row. query returns one user's rows, newest end_time first, and delete removes rows by their end
 * time.
 */
package com.melrenia.wearhealth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melrenia.wearhealth.bean.SportInfo;

import java.util.ArrayList;
import java.util.List;

public class SportDao extends BaseDao {

	public SportDao(Context context) {
		super(context);
	}
	
	public void insert(SportInfo info) {
		if (db.isOpen()) {
			if (tabbleIsExist(DbHelper.SPORT_TABLE)) {
				insertValues(info);
			} else {
				dbHelper.createSportTable(db);
				insertValues(info);
			}
		}
	}
	
	/**
	 * Writes one row. The column names here must match the projection in query, or the stored
	 * values cannot be read back.
	 */
	private void insertValues(SportInfo info) {
		ContentValues values = new ContentValues();
		values.put("uid", info.getUid());
		values.put("type", info.getType());
		values.put("health_value", info.getHealth_value());
		values.put("heart_value", info.getHeart_value());
		values.put("step_value", info.getStep_value());
		values.put("calories_value", info.getCalories_value());
		values.put("distance", info.getDistance());
		values.put("sport_time", info.getSport_time());
		values.put("average_time", info.getAverage_time());
		values.put("location", info.getLocation());
		values.put("end_time", info.getEnd_time());
		db.insert(DbHelper.SPORT_TABLE, null, values);
	}
	
	public List<SportInfo> query(String uId) {
		List<SportInfo> lists = new ArrayList<SportInfo>();
		if (db.isOpen()) {
			if (tabbleIsExist(DbHelper.SPORT_TABLE)) {
				// The projection order fixes the indexes read below, from 0 for uid to 10 for
				// end_time, so inserting a column in the middle shifts every later getX index. The
				// end_time desc ordering compares stored text.
				Cursor cursor = db.query(DbHelper.SPORT_TABLE, new String[]{"uid",
						"type","health_value","heart_value",
						"step_value","calories_value","distance",
						"sport_time","average_time","location",
						"end_time"}, 
						"uid = ?", new String[] {uId},null,null,"end_time desc",null);	
				// An empty result skips the loop and leaves the list empty, but the cursor is
				// still closed below.
				if (cursor != null  && cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						SportInfo info = new SportInfo();
						info.setUid(cursor.getString(0));
						info.setType(cursor.getString(1));
						// Only health, heart and step are read as int; every other column is read
						// as a string.
						info.setHealth_value(cursor.getInt(2));
						info.setHeart_value(cursor.getInt(3));
						info.setStep_value(cursor.getInt(4));
						info.setCalories_value(cursor.getString(5));
						info.setDistance(cursor.getString(6));
						info.setSport_time(cursor.getString(7));
						info.setAverage_time(cursor.getString(8));
						info.setLocation(cursor.getString(9));
						info.setEnd_time(cursor.getString(10));
						lists.add(info);
					}
				}
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return lists;
	}
	
	public void delete(String endTime) {
		if (db.isOpen()) {
			// Both sides go through datetime(), so the comparison is on the parsed moment rather
			// than the exact text. Every row with that moment is removed, and rows whose end_time
			// datetime() cannot parse give NULL and are never matched.
			db.delete(DbHelper.SPORT_TABLE, "datetime(end_time) = datetime(?) ", new String[] {endTime});
		}
	}
}
