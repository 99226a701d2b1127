/*
 * Decodes a heart-rate packet into a bean of string fields that also carries the user id and the
 * date. getBleHeartModle reads a count from byte 16, then that many unsigned sample bytes from
 * byte 17 on, and keeps only the even-indexed ones. Those samples go into a comma-separated list,
 * while maximum and minimum come from even samples below index 16. The date comes from
 * BtSerializeation.getDate on the same array, and _c_basis_heart is never set here, so it stays
 * empty.
 */
package com.melrenia.wearhealth.modle;

import com.melrenia.wearhealth.service.BtSerializeation;

public class BleHeartModle
{
    String _c_uid = "";
    String _c_date = "";
    String _c_sleep_max_heart = "";
    String _c_basis_heart = "";
    String _c_sleep_min_heart = "";
    String _c_sleep_top_heartrate = "";
    String _c_totalscore = "";
    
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
    public String get_c_sleep_max_heart()
    {
        return _c_sleep_max_heart;
    }
    public void set_c_sleep_max_heart(String _c_sleep_max_heart)
    {
        this._c_sleep_max_heart = _c_sleep_max_heart;
    }
    public String get_c_basis_heart()
    {
        return _c_basis_heart;
    }
    public void set_c_basis_heart(String _c_basis_heart)
    {
        this._c_basis_heart = _c_basis_heart;
    }
    public String get_c_sleep_min_heart()
    {
        return _c_sleep_min_heart;
    }
    public void set_c_sleep_min_heart(String _c_sleep_min_heart)
    {
        this._c_sleep_min_heart = _c_sleep_min_heart;
    }
    public String get_c_sleep_top_heartrate()
    {
        return _c_sleep_top_heartrate;
    }
    public void set_c_sleep_top_heartrate(String _c_sleep_top_heartrate)
    {
        this._c_sleep_top_heartrate = _c_sleep_top_heartrate;
    }
    public String get_c_totalscore()
    {
        return _c_totalscore;
    }
    public void set_c_totalscore(String _c_totalscore)
    {
        this._c_totalscore = _c_totalscore;
    }
    @Override
    public String toString()
    {
        return "BleHeartModle{_c_uid='" + _c_uid + "', _c_date='" + _c_date
                + "', _c_sleep_max_heart='" + _c_sleep_max_heart
                + "', _c_basis_heart='" + _c_basis_heart
                + "', _c_sleep_min_heart='" + _c_sleep_min_heart
                + "', _c_sleep_top_heartrate='" + _c_sleep_top_heartrate
                + "', _c_totalscore='" + _c_totalscore + "'}";
    }
    /**
     * The array must hold at least 17 + count bytes, with count = data[16] & 0x3f in the range
     * 0..63, or the sample reads run past its end. Odd-indexed samples are read but never used.
     */
    public static BleHeartModle getBleHeartModle(byte data[],String uid)
    {
        BleHeartModle tmp = new BleHeartModle();
        
        int maxValue = 0;
        int minValue = 0;
        int value = 0;
        
        
        int heart_item_count=data[16]&0x3f;
        
        System.out.println("解析心率数据 = heart_item_count "+heart_item_count);
        // max and min both start from the first non-zero even-indexed sample
        for(int j = 0;j<heart_item_count;j+=2)
        {

                int temp = data[17+j]&0xff;
                // Zero samples are skipped, so when no even sample is non-zero both max and min
                // stay 0.
                if(temp>0)
                {
                        maxValue = temp;
                        minValue = temp;
                        break;
                }
                
        }
        
        String Heart48 = "";
        
        for(int i = 0;i<heart_item_count;i++)
        {
                // Masking with 0xff keeps readings above 127 positive instead of letting them turn
                // negative.
                value = data[17+i]&0xff;
                if(i%2 == 0)
                {
                        // Max and min change only on even samples below index 16. The seed above
                        // may come from any even index, so a later sample can still be the
                        // result.
                        if(i>=0 && i<16)
                        {
                                if(maxValue<value)
                                {
                                        maxValue = value;

                                }
                                // The value > 0 test keeps zero samples from pulling the minimum
                                // down to 0.
                                if(value>0 && minValue>value)
                                {
                                        minValue = value;

                                }
                        }
                        
                
                        Heart48 = Heart48+value;
                        // The comma is left off only after the last even index. Count 6 gives
                        // "a,b,c" and count 5 gives "a,b,c".
                        if(i+2<heart_item_count)
                        {
                                Heart48 = Heart48 + ",";

                        }
                }		
                
        }
        
        // These lines only print to standard output; the results reach the bean through the
        // setters below.
        System.out.println("解析心率数据 = maxHeartValue "+maxValue);
        System.out.println("解析心率数据 = minHeartValue "+minValue);
        System.out.println("解析心率数据 = Heart48 "+Heart48);
        
        tmp.set_c_uid(uid);
        tmp.set_c_date(BtSerializeation.getDate(data));
        tmp.set_c_sleep_max_heart(String.valueOf(maxValue));
        tmp.set_c_sleep_min_heart(String.valueOf(minValue));
        // For example, with count 4 and samples 60, 0, 70, 0, the seed is 60, index 2 raises max
        // to 70, the list is "60,70" and this field becomes "70:60".
        tmp.set_c_sleep_top_heartrate(String.valueOf(maxValue)+":"+String.valueOf(minValue));
        // Holds the comma-separated list of even samples built above.
        tmp.set_c_totalscore(Heart48);
        
        
        return tmp;
    }
    
    
}
