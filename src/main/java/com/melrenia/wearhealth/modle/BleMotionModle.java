/*
 * Decodes a step packet into a bean of string fields with step total, calorie and distance.
 * getMontionModle reads a count from byte 16 and that many 16-bit step values from byte 17 on,
 * sums them and keeps the values as a comma-separated list. It then picks calorie and distance
 * formulas from BtSerializeation according to the static device type and version in BleService and
 * a stored algorithm setting. Formulas that take height and weight get them from UserSetTools when
 * the stored values are non-zero. _c_motion is never set here.
 */
package com.melrenia.wearhealth.modle;

import android.content.Context;

import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.service.BtSerializeation;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.sharedpreferences.UserSetTools;
import com.melrenia.wearhealth.utils.BengXinUtils;

public class BleMotionModle
{
    String _c_uid = "";
    String _c_date = "";
    String _c_motion = "";
    String _c_calorie = "";
    String _c_distance = "";
    String _c_step = "";
    /**
     * Filled by getMontionModle with the comma-separated per-item step counts.
     */
    String _c_reserved_field_4 = "";
    public String get_c_uid()
    {
        return _c_uid;
    }
    public void set_c_uid(String _c_uid)
    {
        this._c_uid = _c_uid;
    }
    public String get_c_date()
    {
        return _c_date;
    }
    public void set_c_date(String _c_date)
    {
        this._c_date = _c_date;
    }
    public String get_c_motion()
    {
        return _c_motion;
    }
    public void set_c_motion(String _c_motion)
    {
        this._c_motion = _c_motion;
    }
    public String get_c_calorie()
    {
        return _c_calorie;
    }
    public void set_c_calorie(String _c_calorie)
    {
        this._c_calorie = _c_calorie;
    }
    public String get_c_distance()
    {
        return _c_distance;
    }
    public void set_c_distance(String _c_distance)
    {
        this._c_distance = _c_distance;
    }
    public String get_c_step()
    {
        return _c_step;
    }
    public void set_c_step(String _c_step)
    {
        this._c_step = _c_step;
    }
    public String get_c_reserved_field_4()
    {
        return _c_reserved_field_4;
    }
    public void set_c_reserved_field_4(String _c_reserved_field_4)
    {
        this._c_reserved_field_4 = _c_reserved_field_4;
    }
    @Override
    public String toString()
    {
        return "BleMotionModle{_c_uid='" + _c_uid + "', _c_date='" + _c_date
                + "', _c_motion='" + _c_motion + "', _c_calorie='" + _c_calorie
                + "', _c_distance='" + _c_distance + "', _c_step='" + _c_step
                + "', _c_reserved_field_4='" + _c_reserved_field_4 + "'}";
    }
    /**
     * The array must hold at least 17 + 2 × count bytes, with count = data[16] & 0x1f in the range
     * 0..31; a count of 0 gives an empty list and a step total of 0.
     */
    public static BleMotionModle getMontionModle(byte data[],String uid,Context context)
    {
        BleMotionModle tmp = new BleMotionModle();
        int height = 170;
        int weight = 65 ;
        UserSetTools userSetTools = new UserSetTools(context);
        int i;
        int stepOfHour;
        int stepSum = 0;
        int itemCount;
        String SumOfDayStr = "";

        int index = 17;
        // each item is a big-endian 16-bit step count
        itemCount = data[16] & 0x1f;
        for(i=0; i<itemCount; i++)
        {
                // Bytes 0x01, 0x2C give 300; with a second item 0x00, 0x64 (100) the list becomes
                // "300,100" and the total 400.
                stepOfHour = (data[index++]&0xff)<<8;
                stepOfHour |= data[index++]&0xff;
                SumOfDayStr += stepOfHour;
                stepSum += stepOfHour;
                if(i<itemCount-1)
                {
                        SumOfDayStr += ",";
                }
        }
        // A stored value of 0 counts as unset, so the defaults of 170 and 65 are kept.
        if(userSetTools.get_user_height()!=0)
                {
                        height = userSetTools.get_user_height();
                }
                if(userSetTools.get_user_weight()!=0)
                {
                        weight = userSetTools.get_user_weight();
                }
        String  CalorieStr;
        String  distanceStr;
        // Device type 42 at version 26 uses getTwoCalory and getTwoDistance whatever the stored
        // setting. Other versions of 15 or more follow get_step_algorithm_type, and older versions
        // use formulas that take only the step total.
        if(BleService.DeviceType == 42 && BleService.DeviceVersion == 26)
        {
                System.out.println("固件返回值 = 算法2");
                CalorieStr = BengXinUtils.GetFormat(0, BtSerializeation.getTwoCalory(height, weight, stepSum));
                distanceStr = BengXinUtils.GetFormat(3, BtSerializeation.getTwoDistance(height, stepSum)-0.005f);
        }else if(BleService.DeviceVersion >= 15)
        {
                System.out.println("固件返回值 = 大于25");
                if(new BleDeviceTools(context).get_step_algorithm_type()==1)
                {
                        System.out.println("固件返回值 = 算法2");
                        
                        CalorieStr = BengXinUtils.GetFormat(0, BtSerializeation.getTwoCalory(height, weight, stepSum));
                        distanceStr = BengXinUtils.GetFormat(3, BtSerializeation.getTwoDistance(height, stepSum)-0.005f);
                }else{

                        System.out.println("固件返回值 = 算法1");
                        CalorieStr = BengXinUtils.GetFormat(0, BtSerializeation.getOneCalory(height, weight, stepSum));
                        distanceStr = BengXinUtils.GetFormat(3, BtSerializeation.getOneDistance(height, stepSum)-0.005f);
                }
                
        }
        else	
        {
                System.out.println("固件返回值 = 小于25");
                CalorieStr = BengXinUtils.GetFormat(0, BtSerializeation.getOldCalory(stepSum));
                distanceStr = BengXinUtils.GetFormat(3, BtSerializeation.getOldDistance(stepSum)-0.005f);
        }
        
        // Float.valueOf accepts only a dot as decimal separator, so a formatted string with a
        // comma would throw NumberFormatException in the check below.
        distanceStr = distanceStr.replace(",", ".");
        
        // Distances of 0.005 or less are stored as the plain string "0".
        if(Float.valueOf(distanceStr)<=0.005)
        {
                distanceStr = "0";
        }
  
        tmp.set_c_uid(uid);
        tmp.set_c_date(BtSerializeation.getDate(data));
        tmp.set_c_reserved_field_4(SumOfDayStr);
        tmp.set_c_step(String.valueOf(stepSum));
        tmp.set_c_calorie(CalorieStr);
        tmp.set_c_distance(distanceStr);
        
        return tmp;
        
    }
}
