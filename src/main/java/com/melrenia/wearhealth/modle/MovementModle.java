/*
 * Holds one set of activity, sleep and heart summary values as static strings shared across the
 * process, so every caller reads and writes the same values rather than an instance. Values arrive
 * in three ways: field by field through the setters, all at once through the 22-argument
 * SetMovementModle, or copied from a MovementData record by setMymyMovementData. The step,
 * distance, calorie and sleep-total accessors turn null or empty into "0". The hourly step, score
 * and heart288 accessors turn it into a string of 24 comma-separated zeros. Those getters
 * therefore never return null or empty, while the other getters return null until set.
 */
package com.melrenia.wearhealth.modle;

import com.melrenia.wearhealth.bean.entity.MovementData;

public class MovementModle {
    /**
     * These fields are public, so code that assigns them directly skips the defaulting done in the
     * setters. The getters still fill in a default on read for the fields that have one.
     */
    public static String _m_uid;
    public static String _m_date;
    public static String _m_score;
    public static String _m_step;
    public static String _m_step24;

    /**
     * The getter also writes the default back into the field, so after the first read the field
     * itself holds the zero string.
     */
    public static String get_m_score() {
        if(_m_score==null||_m_score.equals("")){
            _m_score = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
        }
        return _m_score;
    }

    public static void set_m_score(String _m_score) {
        // The parameter is replaced before assignment, so this setter can never store an empty
        // string. The field ends up as either the caller's non-empty string or the 24-zero string.
        if(_m_score==null||_m_score.equals("")){
            _m_score = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
        }
        MovementModle._m_score = _m_score;
    }
    /**
     * When the field is null or empty it falls back to the same 24-value zero string as the score
     * and hourly steps, so splitting the default on commas gives 24 "0" entries.
     */
    public static String get_m_heart288() {
        if(_m_heart288==null||_m_heart288.equals("")){
            _m_heart288 = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
        }
        return _m_heart288;
    }
    public static void set_m_heart_288(String _m_heart288) {
        if(_m_heart288==null||_m_heart288.equals("")){
            _m_heart288 = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
        }
        MovementModle._m_heart288 = _m_heart288;
    }
    public static String _m_heart288;

    /**
     * For example, after set_m_step(null) or set_m_step(""), get_m_step() returns "0". Any other
     * string, even a non-numeric one, is stored and returned unchanged.
     */
    public static String get_m_step() {
        if(_m_step==null||_m_step.equals("")){
            _m_step = "0";
        }
        return _m_step;
    }

    public static void set_m_step(String _m_step) {
        if(_m_step==null||_m_step.equals("")){
            _m_step = "0";
        }
        MovementModle._m_step = _m_step;
    }

    public static String get_m_distance() {
        if(_m_distance==null||_m_distance.equals("")){
            _m_distance = "0";
        }
        return _m_distance;
    }

    public static void set_m_distance(String _m_distance) {
        if(_m_distance==null||_m_distance.equals("")){
            _m_distance = "0";
        }
        MovementModle._m_distance = _m_distance;
    }

    public static String get_m_calory() {
        if(_m_calory==null||_m_calory.equals("")){
            _m_calory = "0";
        }
        return _m_calory;
    }

    public static void set_m_calory(String _m_calory) {
        if(_m_calory==null||_m_calory.equals("")){
            _m_calory = "0";
        }
        MovementModle._m_calory = _m_calory;
    }

    public static String get_m_sleepTotal() {
        if(_m_sleepTotal==null||_m_sleepTotal.equals("")){
            _m_sleepTotal = "0";
        }
        return _m_sleepTotal;
    }

    public static void set_m_sleepTotal(String _m_sleepTotal) {
        if(_m_sleepTotal==null||_m_sleepTotal.equals("")){
            _m_sleepTotal = "0";
        }
        MovementModle._m_sleepTotal = _m_sleepTotal;
    }

    public static String get_m_step24() {
        if(_m_step24==null||_m_step24.equals("")){
            _m_step24 = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
        }
        return _m_step24;
    }

    /**
     * Only null and empty are replaced. A non-empty string is stored as given, with no check on
     * how many comma-separated values it holds.
     */
    public static void set_m_step24(String _m_step24) {
        if(_m_step24==null||_m_step24.equals("")){
            _m_step24 = "0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0";
        }
        MovementModle._m_step24 = _m_step24;
    }

    /**
     * No default here, so target steps stays null until set_m_targetSteps runs. Neither
     * setMymyMovementData nor SetMovementModle sets it.
     */
    public static String get_m_targetSteps() {
        return _m_targetSteps;
    }

    public static void set_m_targetSteps(String _m_targetSteps) {
        MovementModle._m_targetSteps = _m_targetSteps;
    }

    public static String _m_targetSteps;
    public static String _m_distance;
    public static String _m_calory;

    /**
     * Returns the last record passed to setMymyMovementData, or null before any call.
     */
    public static MovementData getMymyMovementData() {
        return mymyMovementData;
    }

    /**
     * Stores the record and copies seven of its fields into the static strings through the
     * setters, so null or empty record fields get the same defaults as above. c_reserved_field_4
     * feeds the hourly steps, c_totalscore the score and c_288rawdata the heart288 string. Fields
     * that are not copied, such as uid, date and the sleep detail fields, keep whatever they held
     * before.
     */
    public static void setMymyMovementData(MovementData mymyMovementData) {
        MovementModle.mymyMovementData = mymyMovementData;
        set_m_step(MovementModle.mymyMovementData.c_step);
        set_m_calory(MovementModle.mymyMovementData.c_calorie);
        set_m_distance(MovementModle.mymyMovementData.c_distance);
        set_m_sleepTotal(MovementModle.mymyMovementData.c_sleep_total_time);
        set_m_step24(MovementModle.mymyMovementData.c_reserved_field_4);
        set_m_score(MovementModle.mymyMovementData.c_totalscore);
        set_m_heart_288(MovementModle.mymyMovementData.c_288rawdata);
    }

    /**
     * Public, so it can also be assigned directly, which skips the copying into the string fields
     * that setMymyMovementData does.
     */
    public static MovementData mymyMovementData;

    public static String get_m_uid() {
        return _m_uid;
    }

    public static void set_m_uid(String _m_uid) {
        MovementModle._m_uid = _m_uid;
    }

    public static String get_m_date() {
        return _m_date;
    }

    public static void set_m_date(String _m_date) {
        MovementModle._m_date = _m_date;
    }

    /**
     * This getter and the remaining plain getters apply no default. They return null until their
     * setter or SetMovementModle has run.
     */
    public static String get_m_temp() {
        return _m_temp;
    }

    public static void set_m_temp(String _m_temp) {
        MovementModle._m_temp = _m_temp;
    }

    public static String get_m_uiray() {
        return _m_uiray;
    }

    public static void set_m_uiray(String _m_uiray) {
        MovementModle._m_uiray = _m_uiray;
    }

    public static String get_m_sleepOrignal() {
        return _m_sleepOrignal;
    }

    public static void set_m_sleepOrignal(String _m_sleepOrignal) {
        MovementModle._m_sleepOrignal = _m_sleepOrignal;
    }

    public static String get_m_maxHeart() {
        return _m_maxHeart;
    }

    public static void set_m_maxHeart(String _m_maxHeart) {
        MovementModle._m_maxHeart = _m_maxHeart;
    }

    public static String get_m_sleep16Orig() {
        return _m_sleep16Orig;
    }

    public static void set_m_sleep16Orig(String _m_sleep16Orig) {
        MovementModle._m_sleep16Orig = _m_sleep16Orig;
    }

    public static String get_m_braMac() {
        return _m_braMac;
    }

    public static void set_m_braMac(String _m_braMac) {
        MovementModle._m_braMac = _m_braMac;
    }

    public static String get_m_stayuptotal() {
        return _m_stayuptotal;
    }

    public static void set_m_stayuptotal(String _m_stayuptotal) {
        MovementModle._m_stayuptotal = _m_stayuptotal;
    }

    public static String get_m_deepTotal() {
        return _m_deepTotal;
    }

    public static void set_m_deepTotal(String _m_deepTotal) {
        MovementModle._m_deepTotal = _m_deepTotal;
    }

    public static String get_m_lightTotal() {
        return _m_lightTotal;
    }

    public static void set_m_lightTotal(String _m_lightTotal) {
        MovementModle._m_lightTotal = _m_lightTotal;
    }

    public static String get_m_wokeCount() {
        return _m_wokeCount;
    }

    public static void set_m_wokeCount(String _m_wokeCount) {
        MovementModle._m_wokeCount = _m_wokeCount;
    }

    public static String _m_wokeCount;

    public static String _m_temp;
    public static String _m_uiray;
    public static String _m_sleepOrignal;
    public static String _m_sleepTotal;
    public static String _m_maxHeart;
    public static String _m_sleep16Orig;
    public static String _m_braMac;
    public static String _m_stayuptotal;
    public static String _m_deepTotal;
    public static String _m_lightTotal;

    public static String get_m_sleepMaxHeart() {
        return _m_sleepMaxHeart;
    }

    public static void set_m_sleepMaxHeart(String _m_sleepMaxHeart) {
        MovementModle._m_sleepMaxHeart = _m_sleepMaxHeart;
    }

    public static String get_m_sleepMinHeart() {
        return _m_sleepMinHeart;
    }

    public static void set_m_sleepMinHeart(String _m_sleepMinHeart) {
        MovementModle._m_sleepMinHeart = _m_sleepMinHeart;
    }

    public static String get_m_sleepBasicHeart() {
        return _m_sleepBasicHeart;
    }

    public static void set_m_sleepBasicHeart(String _m_sleepBasicHeart) {
        MovementModle._m_sleepBasicHeart = _m_sleepBasicHeart;
    }

    public static String get_m_sleepNewData() {
        return _m_sleepNewData;
    }

    public static void set_m_sleepNewData(String _m_sleepNewData) {
        MovementModle._m_sleepNewData = _m_sleepNewData;
    }

    public static String _m_sleepMaxHeart;
    public static String _m_sleepMinHeart;
    public static String _m_sleepBasicHeart;
    public static String _m_sleepNewData;
    /**
     * Routes all 22 arguments through their setters, so the defaults apply to the six defaulted
     * fields among them: score, step, distance, calory, sleepTotal and step24. _m_heart288,
     * _m_targetSteps and mymyMovementData are left as they were. Later calls overwrite every one
     * of the 22 fields, including with null for the fields that have no default.
     */
    public static void SetMovementModle(String m_uid,
                                        String m_date,
                                        String m_score,
                                        String m_step,
                                        String m_distance,
                                        String m_calory,
                                        String m_temp,
                                        String m_uiray,
                                        String m_sleepOrignal,
                                        String m_maxHeart,
                                        String m_sleep16Orig,
                                        String m_braMac,
                                        String m_stayuptotal,
                                        String m_deepTotal,
                                        String m_lightTotal,
                                        String m_sleepTotal,
                                        String m_wokeCount,
                                        String m_sleepMaxHeart,
                                        String m_sleepMinHeart,
                                        String m_sleepBasicHeart,
                                        String m_sleepNewData,
                                        String m_step24){
        set_m_uid( m_uid);
        set_m_date( m_date);
        set_m_score( m_score);
        set_m_step( m_step);
        set_m_distance( m_distance);
        set_m_calory( m_calory);
        set_m_temp( m_temp);
        set_m_uiray( m_uiray);
        set_m_sleepOrignal( m_sleepOrignal);
        set_m_maxHeart( m_maxHeart);
        set_m_sleep16Orig( m_sleep16Orig);
        set_m_braMac( m_braMac);
        set_m_stayuptotal( m_stayuptotal);
        set_m_deepTotal( m_deepTotal);
        set_m_lightTotal( m_lightTotal);
        set_m_sleepTotal( m_sleepTotal);
        set_m_wokeCount( m_wokeCount);
        set_m_sleepMaxHeart( m_sleepMaxHeart);
        set_m_sleepMinHeart( m_sleepMinHeart);
        set_m_sleepBasicHeart( m_sleepBasicHeart);
        set_m_sleepNewData( m_sleepNewData);
        set_m_step24( m_step24);

    }

    public static void SetMovementModle(String m_uid,
                                        String m_date,
                                        String m_score,
                                        String m_step,
                                        String m_distance,
                                        String m_calory,
                                        String m_temp,
                                        String m_uiray,
                                        String m_sleepOrignal,
                                        String m_maxHeart,
                                        String m_sleep16Orig,
                                        String m_braMac,
                                        String m_stayuptotal,
                                        String m_deepTotal,
                                        String m_lightTotal,
                                        String m_sleepTotal,
                                        String m_wokeCount,
                                        String m_sleepMaxHeart,
                                        String m_sleepMinHeart,
                                        String m_sleepBasicHeart){
        // Does nothing; the overload with sleep data and hourly steps sets the values.
    }
}
