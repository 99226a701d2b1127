/*
 * Backs a sport-history list in which each row is one NewSportInfo. The static NewSportInfo method
 * builds those rows from GPS and device records, and the adapter holds the resulting list. getView
 * reuses a row's cached views and fills each text with its value, or with "" when the value is
 * missing. It scales the distance by the unit setting from BleDeviceTools, picks the date
 * converter and the visible sections from the UI type, and picks the icon from the sport type.
 * setDevice swaps in the caller's own list, so later adds and clears change that list directly.
 */
package com.melrenia.wearhealth.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.bean.DeviceSportRecord;
import com.melrenia.wearhealth.bean.GpsSportRecord;
import com.melrenia.wearhealth.bean.NewSportInfo;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.utils.BengXinUtils;
import com.melrenia.wearhealth.utils.MyTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * 新添加运动数据显示
 */
public class NewSportListAdapter extends BaseAdapter {
    /**
     * Rows in display order. It is replaced by reference in setDevice and emptied by
     * RemoveAllDevice or clear.
     */
    private ArrayList<NewSportInfo> mNewSportInfo;
    private LayoutInflater mInflator;

    /**
     * Read on every getView call for the distance unit, so a unit change shows up the next time
     * rows are drawn.
     */
    private BleDeviceTools mBleDeviceTools;
    private Context context;

    public NewSportListAdapter(Context context) {
        super();
        mInflator = LayoutInflater.from(context);
        this.context = context;
        mBleDeviceTools = new BleDeviceTools(this.context);
        mNewSportInfo = new ArrayList<NewSportInfo>();
    }

    /**
     * Skips an item that the list already contains by equals, so the same record is not listed
     * twice.
     */
    public void addDevice(NewSportInfo newSportInfo) {
        if (!mNewSportInfo.contains(newSportInfo)) {
            mNewSportInfo.add(newSportInfo);
        }
    }

    public NewSportInfo getDevice(int position) {
        return mNewSportInfo.get(position);
    }

    public void RemoveDevice(int position) {
    }

    /**
     * Removing the list from itself deletes every element, so this leaves the list empty just as
     * clear does.
     */
    public void RemoveAllDevice() {
        mNewSportInfo.removeAll(mNewSportInfo);
    }

    /**
     * Keeps the caller's list rather than a copy, so addDevice and clear afterwards modify that
     * same list.
     */
    public void setDevice(ArrayList<NewSportInfo> mNewSportInfo) {
        this.mNewSportInfo = mNewSportInfo;
    }

    public void clear() {
        mNewSportInfo.clear();
    }

    @Override
    public int getCount() {
        return mNewSportInfo.size();
    }

    @Override
    public Object getItem(int i) {
        return mNewSportInfo.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the position as the id, so ids are not stable across changes to the list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            // Inflating with a null parent ignores the root layout params of the item layout. The
            // finder lookups below run only once per new row, and their results are stored in the
            // tag.
            view = mInflator.inflate(R.layout.listitem_new_sport, null);
            viewHolder = new ViewHolder();
            viewHolder.list_new_sport_img_type = (ImageView) view
                    .findViewById(R.id.list_new_sport_img_type);
            viewHolder.list_new_sport_lin_step = (LinearLayout) view
                    .findViewById(R.id.list_new_sport_lin_step);
            viewHolder.list_new_sport_text_step = (TextView) view
                    .findViewById(R.id.list_new_sport_text_step);
            viewHolder.list_new_sport_lin_kcal = (LinearLayout) view
                    .findViewById(R.id.list_new_sport_lin_kcal);
            viewHolder.list_new_sport_text_kcal = (TextView) view
                    .findViewById(R.id.list_new_sport_text_kcal);
            viewHolder.list_new_sport_lin_distance = (LinearLayout) view
                    .findViewById(R.id.list_new_sport_lin_distance);
            viewHolder.list_new_sport_text_distance = (TextView) view
                    .findViewById(R.id.list_new_sport_text_distance);
            viewHolder.list_new_sport_text_distance_unit = (TextView) view
                    .findViewById(R.id.list_new_sport_text_distance_unit);
            viewHolder.list_new_sport_img_device = (ImageView) view
                    .findViewById(R.id.list_new_sport_img_device);
            viewHolder.list_new_sport_lin_duration = (LinearLayout) view
                    .findViewById(R.id.list_new_sport_lin_duration);
            viewHolder.list_new_sport_text_duration = (TextView) view
                    .findViewById(R.id.list_new_sport_text_duration);
            viewHolder.list_new_sport_lin_speed = (LinearLayout) view
                    .findViewById(R.id.list_new_sport_lin_speed);
            viewHolder.list_new_sport_text_speed = (TextView) view
                    .findViewById(R.id.list_new_sport_text_speed);
            viewHolder.list_new_sport_text_date = (TextView) view
                    .findViewById(R.id.list_new_sport_text_date);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // A reused row still shows its previous record, so every field below is written on every
        // call, including the empty fallbacks.
        NewSportInfo mSportInfo = mNewSportInfo.get(i);

        // 运动模式
        String new_sport_sport_type = "100";
        if (mSportInfo.getNew_sport_sport_type() != null
                && !mSportInfo.getNew_sport_sport_type().equals("")) {
            new_sport_sport_type = mSportInfo.getNew_sport_sport_type();
        }
        // UI显示
        String new_sport_ui_type = "100";
        if (mSportInfo.getNew_sport_ui_type() != null
                && !mSportInfo.getNew_sport_ui_type().equals("")) {
            new_sport_ui_type = mSportInfo.getNew_sport_ui_type();
        }

        if (mSportInfo.getNew_sport_step() != null
                && !mSportInfo.getNew_sport_step().equals("")) {
            String new_sport_step = mSportInfo.getNew_sport_step();
            viewHolder.list_new_sport_text_step.setText(new_sport_step);
        } else {
            // Clearing to "" keeps a recycled row from showing the previous record's step count.
            viewHolder.list_new_sport_text_step.setText("");
        }

        if (mSportInfo.getNew_sport_calories() != null
                && !mSportInfo.getNew_sport_calories().equals("")) {
            String new_sport_calories = mSportInfo.getNew_sport_calories();
            viewHolder.list_new_sport_text_kcal.setText(new_sport_calories);
        } else {
            viewHolder.list_new_sport_text_kcal.setText("");
        }

        if (mSportInfo.getNew_sport_distance() != null
                && !mSportInfo.getNew_sport_distance().equals("")) {
            String current_distance = mSportInfo.getNew_sport_distance();
            // Float.valueOf only accepts a dot as the decimal separator, so a comma-decimal value
            // is normalised first. Non-numeric text would still throw NumberFormatException.
            current_distance = current_distance.replace(",", ".");
            // Unit 1 divides by 1000 and adds 0.005 before formatting with 2: "1500" becomes
            // 1.505. Any other unit also divides by 1.61: "1500" becomes 1.5 / 1.61 ≈ 0.932,
            // labelled with the mile string.
            if (mBleDeviceTools.get_device_unit() == 1) {
                current_distance = BengXinUtils.GetFormat(2, (Float
                        .valueOf(current_distance) / 1000 + 0.005f));
                viewHolder.list_new_sport_text_distance_unit
                        .setText(context.getString(R.string.sport_distance_unit));
            } else {
                current_distance = BengXinUtils.GetFormat(2, (Float
                        .valueOf(current_distance) / 1000) / 1.61f);
                viewHolder.list_new_sport_text_distance_unit
                        .setText(context.getString(R.string.unit_mi));
            }
            // Normalises the formatted text back to a dot in case the formatter produced a comma.
            current_distance = current_distance.replace(",", ".");
            viewHolder.list_new_sport_text_distance.setText(current_distance);
        } else {
            viewHolder.list_new_sport_text_distance.setText("");
        }

        if (mSportInfo.getNew_sport_sport_duration() != null
                && !mSportInfo.getNew_sport_sport_duration().equals("")) {
            String new_sport_sport_duration = mSportInfo
                    .getNew_sport_sport_duration();
            viewHolder.list_new_sport_text_duration
                    .setText(new_sport_sport_duration);
        } else {
            viewHolder.list_new_sport_text_duration.setText("");
        }

        if (mSportInfo.getNew_sport_speed() != null
                && !mSportInfo.getNew_sport_speed().equals("")) {
            String new_sport_speed = mSportInfo.getNew_sport_speed();
            viewHolder.list_new_sport_text_speed.setText(new_sport_speed);
        } else {
            viewHolder.list_new_sport_text_speed.setText("");
        }

        if (mSportInfo.getNew_sport_date() != null
                && !mSportInfo.getNew_sport_date().equals("")) {
            String new_sport_date;
            // GPS rows and device rows each go through their own converter.
            if (new_sport_ui_type.equals("100")) {
                new_sport_date = MyTime.getMyDataGpsDate(mSportInfo
                        .getNew_sport_date());// 时间转换
            } else {
                new_sport_date = MyTime.getMyDataDeviceDate(mSportInfo
                        .getNew_sport_date());// 时间转换
            }
            viewHolder.list_new_sport_text_date.setText(new_sport_date);
        } else {
            viewHolder.list_new_sport_text_date.setText("");
        }

        System.out.println("运动模式数据 列表 = sport_type = " + new_sport_sport_type);
        Drawable sporttypeimg = getSportTypeImg(context,
                new_sport_sport_type);
        viewHolder.list_new_sport_img_type.setBackgroundDrawable(sporttypeimg);

        // Hides every section first so that a recycled row keeps nothing from its old layout; each
        // branch below then reveals only its own sections.
        viewHolder.list_new_sport_img_device.setVisibility(View.GONE);
        viewHolder.list_new_sport_lin_step.setVisibility(View.GONE);
        viewHolder.list_new_sport_lin_kcal.setVisibility(View.GONE);
        viewHolder.list_new_sport_lin_distance.setVisibility(View.GONE);
        viewHolder.list_new_sport_lin_duration.setVisibility(View.GONE);
        viewHolder.list_new_sport_lin_speed.setVisibility(View.GONE);

        // The device icon is shown only for UI types "0", "1" and "2". The distance section is
        // shown only for "2", so GPS rows ("100") get speed but no distance.
        if (new_sport_ui_type.equals("0")) {
            // 0 步数 时间
            viewHolder.list_new_sport_lin_step.setVisibility(View.VISIBLE);
            viewHolder.list_new_sport_lin_duration.setVisibility(View.VISIBLE);
            viewHolder.list_new_sport_img_device.setVisibility(View.VISIBLE);
        } else if (new_sport_ui_type.equals("1")) {
            // 1 卡路里 时间
            viewHolder.list_new_sport_lin_kcal.setVisibility(View.VISIBLE);
            viewHolder.list_new_sport_lin_duration.setVisibility(View.VISIBLE);
            viewHolder.list_new_sport_img_device.setVisibility(View.VISIBLE);
        } else if (new_sport_ui_type.equals("2")) {
            // 2 距离 时间 步数 卡路里
            viewHolder.list_new_sport_lin_step.setVisibility(View.VISIBLE);
            viewHolder.list_new_sport_lin_kcal.setVisibility(View.VISIBLE);
            viewHolder.list_new_sport_lin_duration.setVisibility(View.VISIBLE);
            viewHolder.list_new_sport_img_device.setVisibility(View.VISIBLE);
            viewHolder.list_new_sport_lin_distance.setVisibility(View.VISIBLE);
        } else {
            // 其他 步数 卡路里 速度 时间
            viewHolder.list_new_sport_lin_step.setVisibility(View.VISIBLE);
            viewHolder.list_new_sport_lin_kcal.setVisibility(View.VISIBLE);
            viewHolder.list_new_sport_lin_speed.setVisibility(View.VISIBLE);
            viewHolder.list_new_sport_lin_duration.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Builds the display list with all GPS records first, then all device records, each in its
     * input order. A null or empty input list adds nothing.
     */
    public static ArrayList<NewSportInfo> NewSportInfo(
            List<GpsSportRecord> mGpsSportData,
            List<DeviceSportRecord> mSportData) {
        ArrayList<NewSportInfo> mNewSportInfo = new ArrayList<NewSportInfo>();
        if (mGpsSportData != null && mGpsSportData.size() > 0) {
            for (int i = 0; i < mGpsSportData.size(); i++) {
                NewSportInfo mNew = new NewSportInfo();
                GpsSportRecord sportgps = mGpsSportData.get(i);

                // GPS records carry no heart rate and fix both type fields at "100", which getView
                // treats as the GPS layout and icon.
                mNew.setNew_sport_uid(sportgps.getUid());// uid
                mNew.setNew_sport_date(sportgps.getTime());// 日期
                mNew.setNew_sport_sport_duration(sportgps.getSport_time());
                mNew.setNew_sport_step(String.valueOf(sportgps.getStep_value()));// 步数
                mNew.setNew_sport_calories(sportgps.getCalories_value());// 卡路里
                mNew.setNew_sport_distance(sportgps.getDistance());// 距离
                mNew.setNew_sport_hr("");// 心率
                mNew.setNew_sport_sport_type("100");// 运动模式（跑步，跳绳，羽毛球……..）
                mNew.setNew_sport_ui_type("100");// UI显示（距离，步数，卡路里，时间）
                mNew.setNew_sport_speed(sportgps.getWith_speed());// 速度
                mNew.setNew_sport_point_data(sportgps.getPoint_data());// 数据
                mNewSportInfo.add(mNew);
            }
        }

        if (mSportData != null && mSportData.size() > 0) {
            for (int i = 0; i < mSportData.size(); i++) {
                NewSportInfo mNew = new NewSportInfo();
                DeviceSportRecord sportdevice = mSportData.get(i);
                mNew.setNew_sport_uid(sportdevice.getUid());// uid
                mNew.setNew_sport_date(sportdevice.getDevice_date());// 日期
                // The device duration is parsed as whole seconds and scaled to milliseconds for
                // getcueDate, e.g. "3725" → 3725000 → "01:02:05". Non-numeric text throws
                // NumberFormatException.
                mNew.setNew_sport_sport_duration(getcueDate(Integer.valueOf(sportdevice.getDevice_sport_duration()) * 1000));// 运动时间
                mNew.setNew_sport_step(sportdevice.getDevice_step());// 步数
                mNew.setNew_sport_calories(sportdevice.getDevice_calories());// 卡路里
                mNew.setNew_sport_distance(sportdevice.getDevice_distance());// 距离
                mNew.setNew_sport_hr(sportdevice.getDevice_hr());// 心率
                mNew.setNew_sport_sport_type(sportdevice.getDevice_sport_type());// 运动模式（跑步，跳绳，羽毛球……..）
                mNew.setNew_sport_ui_type(sportdevice.getDevice_ui_type());// UI显示（距离，步数，卡路里，时间）
                // Device records have no speed or point data, so both are stored empty.
                mNew.setNew_sport_speed("");// 速度
                mNew.setNew_sport_point_data("");// 数据
                mNewSportInfo.add(mNew);
            }
        }
        return mNewSportInfo;
    }

    /**
     * Loads the "100" icon as the default and replaces it only for the exact strings "0" through
     * "9". Any other value, such as "10" or "100", keeps the default. type must not be null, which
     * getView ensures by defaulting it.
     */
    Drawable getSportTypeImg(Context mcontext, String type) {
        Resources mResources = mcontext.getResources();
        Drawable mDrawable = mResources
                .getDrawable(R.drawable.icon_new_sport_type_list_100);
        if (type.equals("0")) {
            mDrawable = mResources
                    .getDrawable(R.drawable.icon_new_sport_type_list_0);
        } else if (type.equals("1")) {
            mDrawable = mResources
                    .getDrawable(R.drawable.icon_new_sport_type_list_1);
        } else if (type.equals("2")) {
            mDrawable = mResources
                    .getDrawable(R.drawable.icon_new_sport_type_list_2);
        } else if (type.equals("3")) {
            mDrawable = mResources
                    .getDrawable(R.drawable.icon_new_sport_type_list_3);
        } else if (type.equals("4")) {
            mDrawable = mResources
                    .getDrawable(R.drawable.icon_new_sport_type_list_4);
        } else if (type.equals("5")) {
            mDrawable = mResources
                    .getDrawable(R.drawable.icon_new_sport_type_list_5);
        } else if (type.equals("6")) {
            mDrawable = mResources
                    .getDrawable(R.drawable.icon_new_sport_type_list_6);
        } else if (type.equals("7")) {
            mDrawable = mResources
                    .getDrawable(R.drawable.icon_new_sport_type_list_7);
        } else if (type.equals("8")) {
            mDrawable = mResources
                    .getDrawable(R.drawable.icon_new_sport_type_list_8);
        } else if (type.equals("9")) {
            mDrawable = mResources
                    .getDrawable(R.drawable.icon_new_sport_type_list_9);
        }
        return mDrawable;
    }

    // 将毫秒时长格式化为 时:分:秒
    public static String getcueDate(long iszeroclock) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date resultdate = new Date(iszeroclock);
        String minu = "" + (int) iszeroclock / 60 / 60 / 1000;
        if (minu.length() < 2) {
            minu = "0" + minu;
        }
        return minu + ":" + sdf.format(resultdate);
    }

    /**
     * Caches the row's child views in the row's tag so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView list_new_sport_img_type;// 模式
        LinearLayout list_new_sport_lin_step;// 步数布局
        TextView list_new_sport_text_step;// 步数数值
        LinearLayout list_new_sport_lin_kcal; // 卡路里布局
        TextView list_new_sport_text_kcal;// 卡路里数值
        LinearLayout list_new_sport_lin_distance; // 距离布局
        TextView list_new_sport_text_distance;// 距离数值
        TextView list_new_sport_text_distance_unit;// 距离单位
        ImageView list_new_sport_img_device; // 是否是设备数据
        LinearLayout list_new_sport_lin_duration; // 时间布局
        TextView list_new_sport_text_duration;// 运动时长
        LinearLayout list_new_sport_lin_speed; // 速度布局
        TextView list_new_sport_text_speed;// 运动速度
        TextView list_new_sport_text_date;// 时间
    }
}
