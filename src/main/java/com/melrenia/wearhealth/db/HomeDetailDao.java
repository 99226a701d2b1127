/*
 * Caches the per-day summary shown on the home screen, one HomeDetailBean per row in
 * HOME_DETAL_TABLE, keyed by home_date. insert creates the table on first use and adds a row.
 * query reads all rows for a date, updataHome overwrites the figures of the rows for a date, and
 * deleteData removes them. insert never checks whether the date is already stored, so callers that
 * want one row per day must choose between insert and updataHome themselves.
 */
package com.melrenia.wearhealth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melrenia.wearhealth.bean.HomeDetailBean;
import com.melrenia.wearhealth.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页日详情数据
 */
public class HomeDetailDao extends BaseDao {
    public HomeDetailDao(Context context) {
        super(context);
    }

    /**
     * Does nothing on a closed database. When tabbleIsExist does not report the table, dbHelper
     * creates it before the first row.
     */
    public void insert(HomeDetailBean info) {
        if (db.isOpen()) {
            if (tabbleIsExist(DbHelper.HOME_DETAL_TABLE)) {
                insertValues(info);
            } else {
                dbHelper.createHomeDetailTable(db);
                insertValues(info);
            }
        }
    }

    /**
     * Writes thirteen columns. tag is set only here, because updataHome leaves it unchanged.
     */
    private void insertValues(HomeDetailBean info) {
        ContentValues values = new ContentValues();
        values.put("home_date", info.getDate());
        values.put("score", info.getScore());
        values.put("step", info.getStep());
        values.put("distance", info.getDistance());
        values.put("calory", info.getCalory());
        values.put("temperature", info.getTemperature());
        values.put("uiray", info.getUiray());
        values.put("sportPercent", info.getSportPercent());
        values.put("sleepPercent", info.getSleepPercent());
        values.put("tag", info.getTag());
        values.put("maxHeart",info.getMaxHeart());
        values.put("sleepHour",info.getSleepHour());
        values.put("sleepOriginal",info.getSleepOriginal());
        db.insert(DbHelper.HOME_DETAL_TABLE, null, values);
    }


    /**
     * Returns a list because nothing here keeps home_date unique. If insert ran twice for a day,
     * both rows come back, in no set order.
     */
    public List<HomeDetailBean> query(String date) {
        List<HomeDetailBean> list = new ArrayList<>();
        if (!db.isOpen() || !tabbleIsExist(DbHelper.HOME_DETAL_TABLE)) {
            return list;
        }

        // The projection order sets the indexes 0 to 12 read below, so a new column must be added
        // at the same position in both places.
        Cursor cursor = db.query(DbHelper.HOME_DETAL_TABLE, new String[]{"home_date", "score", "step", "distance", "calory", "temperature",
                        "uiray", "sportPercent", "sleepPercent", "tag","maxHeart","sleepHour","sleepOriginal"}, "home_date= ?",
                new String[]{date}, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                HomeDetailBean info = new HomeDetailBean();
                info.setDate(cursor.getString(0));
                info.setScore(cursor.getString(1));
                info.setStep(cursor.getString(2));
                info.setDistance(cursor.getString(3));
                info.setCalory(cursor.getString(4));
                info.setTemperature(cursor.getString(5));
                info.setUiray(cursor.getString(6));
                info.setSportPercent(cursor.getString(7));
                info.setSleepPercent(cursor.getString(8));
                info.setTag(cursor.getString(9));
                info.setMaxHeart(cursor.getString(10));
                info.setSleepHour(cursor.getString(11));
                info.setSleepOriginal(cursor.getString(12));
                list.add(info);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns without writing when the database is closed or the table is missing, and unlike
     * insert it never creates the table. Every row with this home_date gets its eleven figures
     * replaced, and no row is added when none exists.
     */
    public void updataHome(String date,String score,String step,String distance,String calory,String temperature,
                           String uiray,String sportPercent,String sleepPercent,String maxHeart,String sleeph,String sleepOu) {
        if (!db.isOpen() || !tabbleIsExist(DbHelper.HOME_DETAL_TABLE)) {
            return;
        }
            ContentValues values = new ContentValues();
            values.put("score",score);
            values.put("step",step);
            values.put("distance",distance);
            values.put("calory",calory);
            values.put("temperature",temperature);
            values.put("uiray",uiray);
            values.put("sportPercent",sportPercent);
            values.put("sleepPercent",sleepPercent);
            values.put("maxHeart",maxHeart);
            values.put("sleepHour",sleeph);
            values.put("sleepOriginal",sleepOu);
            // The success messages below are logged after the call whatever number of rows update
            // changed, including zero.
            db.update(DbHelper.HOME_DETAL_TABLE, values, "home_date= ?", new String[]{date});
            LogUtil.i("更新数据库=====", "成功");
            LogUtil.i("获取的总步数为=====", step);

    }
    /**
     * Removes every row whose home_date matches the text exactly, provided the database is open.
     */
    public void deleteData(String date ){
        if (!db.isOpen()) return;
        db.delete(DbHelper.HOME_DETAL_TABLE, "home_date = ? ", new String[]{date});
        LogUtil.i("删除首页数据库=====", "成功");
    }
}
