/*
 * Opens and builds the app's SQLite database benxing.db through one shared helper. getInstance
 * creates the helper once, and on that first call it fixes the per-user table names by appending
 * the uid stored in shared preferences. onCreate builds only the user settings table, with one
 * default row. The other tables come from public create methods that callers run themselves; these
 * read the static names, so they must run after getInstance. The version is 1, and upgrading does
 * nothing.
 */
package com.melrenia.wearhealth.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melrenia.wearhealth.utils.SharedPreferencesUitls;

public class DbHelper extends SQLiteOpenHelper {

    /**
     * Shared helper, created on the first getInstance call and returned by every later call.
     */
    private static DbHelper mInstance;
    private static final String TAG = "DbHelper";

    public static final String DB_NAME = "benxing.db";
    private static final int DB_VERSION = 1;

    /**
     * The uid read on the first getInstance call; later changes to the stored uid do not rename
     * the tables.
     */
    private static String uid;

    // 用户设置
    public static String USER_SETTING_TABLE = "user_setting";
    // 测量记录
    public static String MEASURE_TABLE;
    // 聊天记录
    public static String CHAT_TABLE;
    // 运动模式数据
    public static String SPORT_TABLE;
    // 会话
    public static String SESSION_TABLE;
    // 首页详情
    public static String HOME_DETAL_TABLE;
    // 闹钟表
    public static String ALARM_TABLE;
    // 喝水提醒心率表
    public static String DRINK_HEART_TABLE;
    // 异常心率数据
    public static String ERROR_HEART_TABLE;
    // 睡眠数据
    public static String SLEEP_TABLE;
    //GPS运动数据
    public static String GPS_SPORT_TABLE;
    //运动模式-设备数据
    public static String DEVICE_SPORT_TABLE;

    /**
     * Synchronized so that two threads cannot both see null and build two helpers with separately
     * computed table names.
     */
    public static synchronized DbHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DbHelper(context, DB_NAME, null, DB_VERSION);
            // An empty string is the default, so with no stored uid the names are the bare
            // prefixes, e.g. "measure_record"; with uid "1024" they become "measure_record1024".
            uid = SharedPreferencesUitls.getStringData(context,
                    "uid", "");

            MEASURE_TABLE = "measure_record" + uid;
            CHAT_TABLE = "chat" + uid;
            SPORT_TABLE = "sport_record" + uid;
            SESSION_TABLE = "session_table" + uid;
            ALARM_TABLE = "alarm_table" + uid;
            DRINK_HEART_TABLE = "drink_heart_table" + uid;
            ERROR_HEART_TABLE = "error_heart_table" + uid;
            HOME_DETAL_TABLE = "home_detail_table" + uid;
            SLEEP_TABLE = "sleep_table" + uid;
            GPS_SPORT_TABLE = "gps_sport_table" + uid;
            // The device sport table is the only one without the uid suffix, so every user shares
            // it.
            DEVICE_SPORT_TABLE = "device_sport_table";

        }

        return mInstance;
    }

    /**
     * Building the helper directly skips getInstance, so the static table names stay unset apart
     * from USER_SETTING_TABLE.
     */
    public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                    int version) {
        super(context, name, factory, version);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database file is first created; every other
        // table has to be created by an explicit call.
        createUserSetting(db);
    }

    /**
     * 创建GPS运动数据表
     */
    public void creatGpsSportTable(SQLiteDatabase db) {
        String SQL_CREATE_TABLE = "create table "
                + GPS_SPORT_TABLE
                + "(uid varchar(15),step_value int,calories_value varchar(10),"
                + "distance varchar(10)," + "sport_time varchar(20),with_speed varchar(10),point_data STRING,time date)";


        // The statement has no "if not exists", so running it against an existing table throws;
        // the same holds for every create method here.
        db.execSQL(SQL_CREATE_TABLE);
    }
    /**
     * 创建运动数据表
     */
    public void createSportTable(SQLiteDatabase db) {
        String SQL_CREATE_TABLE = "create table "
                + SPORT_TABLE
                + "(uid varchar(15),type varchar(1),health_value int,heart_value int,step_value int,calories_value varchar(10),distance varchar(10),sport_time varchar(20),average_time varchar(20),location varchar(20),end_time date)";


        db.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * 创建 会话 表
     */
    public void createSessionTable(SQLiteDatabase db) {
        String SQL_CREATE_TABLE = "create table "
                + SESSION_TABLE
                + "(name varchar(10),time date,"
                + "content vachar(100),friend_id vachar(10) not null primary key )";
        db.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * 创建测量数据的表
     */

    public void createMeasureTable(SQLiteDatabase db) {
        String SQL_CREATE_TABLE = "create table "
                + MEASURE_TABLE
                + "(uid varchar(15),measure_time date, type varchar(2),health_value int,heart_value int,sport_value int,sleep_value int,drink_value int,night_value int)";
        db.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * 创建闹钟表
     */
    public void createAlarmTable(SQLiteDatabase db) {
        String SQL_CREATE_TABLE = "create table "
                + ALARM_TABLE
                + "(id int,time varchar(16),repeat int,weekDay varchar(30))";
        db.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * 创建喝水提醒心率表
     */
    public void createDrinkHeartTable(SQLiteDatabase db) {
        String SQL_CREATE_TABLE = "create table "
                + DRINK_HEART_TABLE
                + "(uid varchar(15),drink_date varchar(20),drink_time varchar(20),heart_value varchar(15),tag varchar(10))";
        db.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * 创建异常心率表
     */
    public void createErrorHeartTable(SQLiteDatabase db) {
        String SQL_CREATE_TABLE = "create table "
                + ERROR_HEART_TABLE
                + "(uid varchar(15),error_date varchar(20),error_time varchar(20),heart_value varchar(15),tag varchar(10))";
        db.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * 创建首页详情表
     */
    public void createHomeDetailTable(SQLiteDatabase db) {
        String SQL_CREATE_TABLE = "create table "
                + HOME_DETAL_TABLE
                + "(home_date varchar(20),score varchar(10),step varchar(50),distance varchar(20),calory varchar(20),"
                + "temperature varchar(10),uiray varchar(10),sportPercent varchar(10),sleepPercent varchar(10),tag varchar(10),"
                + "maxHeart varchar(15),sleepHour varchar(10),sleepOriginal varchar(2000))";
        db.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * 创建睡眠数据表
     */
    public void createSleepTable(SQLiteDatabase db) {
        String SQL_CREATE_TABLE = "create table "
                + SLEEP_TABLE
                + "(sleep_date varchar(20),duration varchar(20),sleep_type varchar(10),startTime varchar(20),endTime varchar(10),tag varchar(10),deepHour varchar(20))";
        db.execSQL(SQL_CREATE_TABLE);
    }

    /**
     * 创建用户信息表，并插入默认设置
     */
    public void createUserSetting(SQLiteDatabase db) {
        String SQL_CREATE_TABLE = "create table "
                + USER_SETTING_TABLE
                + "(uid varchar(15),head_url varchar(100),height varchar(6),weight varchar(5),"
                + "age varchar(2),sex varchar(1),birthday varchar(10),time_format varchar(2),notice_call varchar(1),"
                + "measure_intervals varchar(3),notice_alarm varchar(1),"
                + "bracelet_mac varchar(20),nickname varchar(40),target varchar(10)," +
                "number varchar(20))";
        // The table creation and the default row either commit together or roll back together.
        db.beginTransaction();
        try {
            db.execSQL(SQL_CREATE_TABLE);
            insertUserSetting(db);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }

    }

    private void insertUserSetting(SQLiteDatabase db) {
        // On a closed database the default row is silently skipped.
        if (db.isOpen()) {
            ContentValues cv = new ContentValues();
            // The default row uses uid "-1" with preset values such as 24-hour time, a 60 measure
            // interval and notices turned on.
            cv.put("uid", "-1");
            cv.put("head_url", "");
            cv.put("height", "170");
            cv.put("weight", "60");
            cv.put("age", "120");
            cv.put("sex", "0");
            cv.put("birthday", "");
            cv.put("time_format", "24");
            cv.put("notice_call", "1");
            cv.put("measure_intervals", "60");
            cv.put("notice_alarm", "1");
            cv.put("bracelet_mac", "");
            cv.put("nickname", "");
            cv.put("target", "");
            cv.put("number", "");
            db.insert(USER_SETTING_TABLE, null, cv);
        }

    }


    /**
     * The version stays at 1, so this never runs; a schema change would need a higher DB_VERSION
     * and migration code here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void creatDeviceSportTable(SQLiteDatabase db) {
        // Logs the table name to standard output before creating it.
        System.out.println("运动模式数据 创建表格-DEVICE_SPORT_TABLE = " + DEVICE_SPORT_TABLE);
        String SQL_CREATE_TABLE = "create table "
                + DEVICE_SPORT_TABLE
                + "(uid STRING,device_date date," +
                "device_sport_duration STRING," +
                "device_step STRING," +
                "device_calories STRING," +
                "device_distance STRING," +
                "device_hr STRING," +
                "device_sport_type STRING," +
                "device_ui_type STRING)";

        db.execSQL(SQL_CREATE_TABLE);
    }

}
