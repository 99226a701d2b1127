/*
 * Decodes a continuous heart-rate packet of exactly 288 sample bytes into a bean of string fields.
 * getBleHeartModle walks all samples once, tracking the maximum, the minimum over non-zero
 * samples, a comma-separated list of every sample and three sums of non-zero samples over
 * different index ranges. The averages are integer means of those sums, and the date comes from
 * BtSerializeation.getDate on the same array.
 */
package com.melrenia.wearhealth.modle;

import com.melrenia.wearhealth.service.BtSerializeation;

public class BleNewHeartModle
{
    String _c_uid = "";
    String _c_date = "";
    String _c_continuity_allday_average_heart = "";
    String _c_continuity_max_heart = "";
    String _c_continuity_min_heart = "";
    String _c_continuity_morn_average_heart = "";
    String _c_continuity_sleep_average_heart = "";
    /**
     * Holds all 288 samples as a comma-separated list, zeros included.
     */
    String _c_288rawdata = "";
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
    public String get_c_continuity_allday_average_heart()
    {
        return _c_continuity_allday_average_heart;
    }
    public void set_c_continuity_allday_average_heart(
            String _c_continuity_allday_average_heart)
    {
        this._c_continuity_allday_average_heart = _c_continuity_allday_average_heart;
    }
    public String get_c_continuity_max_heart()
    {
        return _c_continuity_max_heart;
    }
    public void set_c_continuity_max_heart(String _c_continuity_max_heart)
    {
        this._c_continuity_max_heart = _c_continuity_max_heart;
    }
    public String get_c_continuity_min_heart()
    {
        return _c_continuity_min_heart;
    }
    public void set_c_continuity_min_heart(String _c_continuity_min_heart)
    {
        this._c_continuity_min_heart = _c_continuity_min_heart;
    }
    public String get_c_continuity_morn_average_heart()
    {
        return _c_continuity_morn_average_heart;
    }
    public void set_c_continuity_morn_average_heart(
            String _c_continuity_morn_average_heart)
    {
        this._c_continuity_morn_average_heart = _c_continuity_morn_average_heart;
    }
    public String get_c_continuity_sleep_average_heart()
    {
        return _c_continuity_sleep_average_heart;
    }
    public void set_c_continuity_sleep_average_heart(
            String _c_continuity_sleep_average_heart)
    {
        this._c_continuity_sleep_average_heart = _c_continuity_sleep_average_heart;
    }
    public String get_c_288rawdata()
    {
        return _c_288rawdata;
    }
    public void set_c_288rawdata(String _c_288rawdata)
    {
        this._c_288rawdata = _c_288rawdata;
    }
    @Override
    public String toString()
    {
        return "BleNewHeartModle{_c_uid='" + _c_uid + "', _c_date='" + _c_date
                + "', _c_continuity_allday_average_heart='"
                + _c_continuity_allday_average_heart
                + "', _c_continuity_max_heart='" + _c_continuity_max_heart
                + "', _c_continuity_min_heart='" + _c_continuity_min_heart
                + "', _c_continuity_morn_average_heart='"
                + _c_continuity_morn_average_heart
                + "', _c_continuity_sleep_average_heart='"
                + _c_continuity_sleep_average_heart + "', _c_288rawdata='"
                + _c_288rawdata + "'}";
    }
    /**
     * The count is fixed rather than read from the packet, so the array must hold at least 305
     * bytes (17 + 288) or the reads run past its end.
     */
    public static BleNewHeartModle getBleHeartModle(byte data[],String uid)
    {
        BleNewHeartModle tmp = new BleNewHeartModle();
        
        int maxValue = 0;
        int minValue = 0;
        int value = 0;
        
        
        int heart_item_count=288;
        System.out.println("ble 同步数据 解析连续心率数据 = heart_item_count "+heart_item_count);
        // min starts from the first non-zero sample
        for(int j = 0;j<heart_item_count;j++)
        {
                int temp = data[17+j]&0xff;
                if(temp>0)
                {
                        minValue = temp;
                        break;
                }
        }
        
        String Heart48 = "";
        
        int SumOfSleep = 0;
        int SumOfMorn = 0;
        int SumOfDay = 0;
        int CountOfSleep = 0;
        int CountOfMorn = 0;
        int CountOfDay = 0;
        int AverageOfSleep = 0;
        int AverageOfMorn = 0;
        int AverageOfDay = 0;
        
        for(int i = 0;i<heart_item_count;i++)
        {
                // Masking with 0xff keeps readings above 127 as 128..255 instead of negative
                // values.
                value = data[17+i]&0xff;
                // Max includes every sample; since values are at least 0, it stays 0 only when all
                // samples are zero.
                if(maxValue<value)
                {
                        maxValue = value;

                }
                // Zero samples never lower the minimum, so an all-zero packet leaves it at 0.
                if(value>0 && minValue>value)
                {
                        minValue = value;
                }
                
                Heart48 = Heart48+value;
                // The comma is skipped only after index 287, so the list has exactly 288 entries
                // and no trailing comma.
                if(i!=heart_item_count-1)
                {
                        Heart48 = Heart48 + ",";
                }
                                
                // Zero samples are left out of every average, both from the sums and from the
                // counts.
                if(value >0)
                {
                        SumOfDay += value;
                        CountOfDay++;
                }
                
                // Indices 0..95 feed the sleep average; this range includes the 72..95 window
                // below, so those samples count in both.
                if(i<96 && value >0)
                {
                        SumOfSleep += value;
                        CountOfSleep++;
                }

                if(i>=72 && i<96 && value >0)
                {
                        SumOfMorn += value;
                        CountOfMorn++;
                }
        }
        // A positive sum implies at least one positive sample, so the count is non-zero and the
        // division cannot throw; when no sample qualifies the average stays 0.
        if(SumOfDay>0)
        {
                AverageOfDay = SumOfDay/CountOfDay;
        }
        if(SumOfSleep>0)
                {
                        AverageOfSleep = SumOfSleep/CountOfSleep;
                }
                if(SumOfMorn>0)
                        {
                                // For example, if in this window only index 80 holds 60 and index
                                // 90 holds 61, the sum is 121, the count 2 and the truncated
                                // average 60. The same two samples also enter the sleep and day
                                // sums.
                                AverageOfMorn = SumOfMorn/CountOfMorn;
                        }
 

        System.out.println("ble 同步数据 解析连续心率数据 = maxHeartValue "+maxValue);
        System.out.println("ble 同步数据 解析连续心率数据 = minHeartValue "+minValue);
        System.out.println("ble 同步数据 解析连续心率数据 = avgHeartValue "+AverageOfDay);
        System.out.println("ble 同步数据 解析连续心率数据 = sleepHeartValue "+AverageOfSleep);
        System.out.println("ble 同步数据 解析连续心率数据 = mornHeartValue "+AverageOfMorn);
        System.out.println("ble 同步数据 解析连续心率数据 = Heart48 "+Heart48);
        
        tmp.set_c_uid(uid);
        tmp.set_c_date(BtSerializeation.getDate(data));
        tmp.set_c_continuity_max_heart(String.valueOf(maxValue));
        tmp.set_c_continuity_min_heart(String.valueOf(minValue));
        // Each average is written as the decimal string of the truncated integer, "0" when no
        // sample counted.
        tmp.set_c_continuity_allday_average_heart(String.valueOf(AverageOfDay));
        tmp.set_c_continuity_sleep_average_heart(String.valueOf(AverageOfSleep));
        tmp.set_c_continuity_morn_average_heart(String.valueOf(AverageOfMorn));
        tmp.set_c_288rawdata(Heart48);
        
        return tmp;
    }
    
    
}
