/*
 * Lists up to five stored alarms and lets the user add, edit, toggle and delete them, keeping
 * three copies in step: the in-memory list, the AlarmDao database and the device, which gets the
 * whole list serialized by BtSerializeation.setAlarm2 on each change. onCreate loads the list from
 * AlarmDao and hands that same List instance to MyAlarmClockAdapter, so changes made by the
 * activity and by row listeners are seen by both. Adding and editing go through
 * AddAlarmClockActivity and come back in onActivityResult, while the row switches and the
 * slide-out delete area act from listeners set in getView. The BleService binding is requested in
 * onResume and released in onDestroy, and each device write needs mService set and
 * getBlueToothStatus() to return 2.
 */
package com.melrenia.wearhealth.setting;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.bean.AlarmClockItem;
import com.melrenia.wearhealth.button.SwitchButton;
import com.melrenia.wearhealth.db.AlarmDao;
import com.melrenia.wearhealth.service.BleService;
import com.melrenia.wearhealth.service.BtSerializeation;
import com.melrenia.wearhealth.utils.LogUtil;
import com.melrenia.wearhealth.utils.MyActivityManager;
import com.melrenia.wearhealth.utils.SharedPreferencesUitls;
import com.melrenia.wearhealth.view.DeleteListView;
import com.melrenia.wearhealth.view.SlideView;

import java.util.List;

public class AlarmClockActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected; while it is null every
     * device write in this class is skipped.
     */
    private BleService mService;
    /**
     * True from the moment startBleService requests a bind until onDestroy unbinds.
     */
    private boolean mBound;
    private RelativeLayout rl_alarm_add;
    private LinearLayout lin_alarm_clock;
    private DeleteListView alarmclock_listview;
    private LinearLayout public_add_clock;
    private LinearLayout lin_no_alarm_clock;
    private TextView alarm_clock_delete;
    private TextView tv_no_alarm_clock;
    private TextView alarm_clock_size;
    private Context mContext;
    /**
     * Row whose delete area is currently slid open, tracked by MyAlarmClockAdapter.onSlide so that
     * at most one row stays open.
     */
    private SlideView slideView;
    private int repeat;

    private MyAlarmClockAdapter adapter;
    /**
     * The same instance is passed to MyAlarmClockAdapter, so add, set and remove calls here change
     * what the list view shows after notifyDataSetChanged.
     */
    private List<AlarmClockItem> listItem;

    private String time;
    private String positon;
    protected static final String TAG = "AlarmClockActivity";

    private String uid;

    private AlarmDao alarmDao;

    private TextView public_head_title;

    /**
     * Day flags as a string of '0'/'1' characters, read character by character in getView.
     */
    private String weekDay;

    private MyActivityManager manager;

    /**
     * Receives the BleService instance through its ServiceBinder; a null mBluetoothAdapter is only
     * logged, so the screen keeps working without Bluetooth.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder service) {
            mService = ((BleService.ServiceBinder) service).getService();
            LogUtil.i(TAG, "onServiceConnected mService= " + mService);
            if (mService.mBluetoothAdapter == null) {
                LogUtil.e(TAG, "Unable to initialize Bluetooth");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
        }
    };

    int i = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_clock);
        mContext = this;

        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(this);
        uid = SharedPreferencesUitls.getStringData(mContext, "uid", "");

        // Views are looked up before the list is loaded because the adapter setup and UpdateStatus
        // below use them.
        initView();
        initData();

        alarmDao = new AlarmDao(mContext);

        // The order returned by AlarmDao.query is the order rows appear and the order setAlarm2
        // sends to the device.
        listItem = alarmDao.query();
        for (int i = 0; i < listItem.size(); i++) {
            LogUtil.i(TAG, "查询的闹钟为========" + listItem.get(i).toString());
            System.out.println("闹钟问题 = i =" + i + "  item = "
                    + listItem.get(i).toString());
        }
        adapter = new MyAlarmClockAdapter(mContext, listItem);
        alarmclock_listview.setAdapter(adapter);
        alarmclock_listview.setOnItemClickListener(this);

        UpdateStatus();
    }

    /**
     * Switches between the list views and the empty-state views by listItem.size() and refreshes
     * the counter. The add button is hidden once the count reaches five, matching the cap checked
     * in onClick; e.g. 4 alarms shows it and 5 hide it. Must run after every change in list size.
     */
    private void UpdateStatus() {
        alarm_clock_size.setText(String.valueOf(listItem.size()));
        if (listItem.size() > 0) {
            if (listItem.size() >= 5) {
                public_add_clock.setVisibility(View.GONE);
            } else {
                public_add_clock.setVisibility(View.VISIBLE);
            }
            lin_alarm_clock.setVisibility(View.VISIBLE);
            alarm_clock_delete.setVisibility(View.VISIBLE);
            alarmclock_listview.setVisibility(View.VISIBLE);
            tv_no_alarm_clock.setVisibility(View.GONE);
            lin_no_alarm_clock.setVisibility(View.GONE);
        } else {
            lin_alarm_clock.setVisibility(View.GONE);
            alarm_clock_delete.setVisibility(View.GONE);
            alarmclock_listview.setVisibility(View.GONE);
            tv_no_alarm_clock.setVisibility(View.VISIBLE);
            lin_no_alarm_clock.setVisibility(View.VISIBLE);
        }
    }

    private void initData() {

    }

    private void initView() {
        lin_alarm_clock = (LinearLayout) findViewById(R.id.lin_alarm_clock);
        rl_alarm_add = (RelativeLayout) findViewById(R.id.rl_alarm_add);
        alarm_clock_delete = (TextView) findViewById(R.id.alarm_clock_delete);
        alarm_clock_size = (TextView) findViewById(R.id.alarm_clock_size);

        public_add_clock = (LinearLayout) findViewById(R.id.public_add_clock);
        public_add_clock.setVisibility(View.VISIBLE);
        public_add_clock.setOnClickListener(this);
        alarmclock_listview = (DeleteListView) findViewById(R.id.alarmclock_listview);
        tv_no_alarm_clock = (TextView) findViewById(R.id.tv_no_alarm_clock);
        lin_no_alarm_clock =  (LinearLayout) findViewById(R.id.lin_no_alarm_clock);

        public_head_title = (TextView)findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.clock_set));
        findViewById(R.id.public_head_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.public_add_clock:
                // Request code 200 is used for both adding and editing, so onActivityResult tells
                // them apart by result code only.
                if (listItem.size() >= 5) {
                    Toast.makeText(mContext, R.string.alarm_full,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent in = new Intent(mContext, AddAlarmClockActivity.class);
                    startActivityForResult(in, 200);
                }
                break;
            case R.id.public_head_back:
                // Closes through MyActivityManager, which has tracked this activity since onCreate
                // pushed it.
                manager.popOneActivity(this);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i("闹钟显示界面=========", "onActivityResult");
        if (resultCode == 300) {
            System.out.println("闹钟问题 300 添加闹钟");
            // 添加
            time = data.getStringExtra("time");
            repeat = data.getIntExtra("repeat", 0);
            weekDay = data.getStringExtra("weekDay");
            // Bit 7 is the on/off flag the row switch reads; e.g. a returned repeat of 5 becomes
            // 133 (0x85).
            repeat |= 1 << 7;
            LogUtil.e(TAG, "repeat:" + repeat);
            AlarmClockItem item = new AlarmClockItem();
            item.setRepeat(repeat);
            // getDataId picks the lowest id from 0 to 4 not yet in use, or 1 for an empty list.
            item.setId(getDataId(listItem));
            item.setTimeAlarm(time);
            item.setWeekDay(weekDay);
            // Without a bound service and status 2 the new alarm is dropped entirely: it reaches
            // neither the list, the device nor the database.
            if (mService != null
                    && BleService.getBlueToothStatus() == 2) {
                // Appended at the end, then the whole list, not just the new item, is serialized
                // and written so the device's set matches the list; the database insert and
                // UpdateStatus follow.
                listItem.add(listItem.size(), item);
                adapter.notifyDataSetChanged();
                mService.writeRXCharacteristic(BtSerializeation
                        .setAlarm2(listItem));
                LogUtil.e(TAG, item.toString());
                alarmDao.insert(item);
                UpdateStatus();
                for (int i = 0; i < listItem.size(); i++) {
                    LogUtil.i(TAG, "闹钟问题 添加后的闹钟为===== " + listItem.get(i).toString());
                }
            } else {
                Toast.makeText(mContext, R.string.no_connection_notification, Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode == 400) {
            System.out.println("闹钟问题 400 = 编辑闹钟");
            // 编辑
            time = data.getStringExtra("time");
            repeat = data.getIntExtra("repeat", 0);
            // position and clock_id arrive as strings and go through Integer.parseInt below, so
            // both must be decimal integers; position is the list index that onItemClick sent.
            positon = data.getStringExtra("position");
            String colock_id = data.getStringExtra("clock_id");
            weekDay = data.getStringExtra("weekDay");
            repeat |= 1 << 7;
            LogUtil.e(TAG, "repeat:" + repeat);
            AlarmClockItem item = new AlarmClockItem();
            item.setRepeat(repeat);
            item.setId(Integer.parseInt(colock_id));
            item.setTimeAlarm(time);
            item.setWeekDay(weekDay);
            if (null != mService
                    && BleService.getBlueToothStatus() == 2) {
                // Replaces the entry at its old index, so the device receives the list in the same
                // order as before the edit; the database row is then updated from the item.
                listItem.set(Integer.parseInt(positon), item);
                mService.writeRXCharacteristic(BtSerializeation
                        .setAlarm2(listItem));
                LogUtil.e(TAG, item.toString());
                alarmDao.updateClock(item);
                adapter.notifyDataSetChanged();
                for (int i = 0; i < listItem.size(); i++) {
                    LogUtil.i(
                            TAG,
                            "闹钟问题 修改后的闹钟为===== " + listItem.get(i).toString());
                }
            } else {
                Toast.makeText(mContext, R.string.no_connection_notification, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                            long arg3) {
        LogUtil.i("fuck------------", listItem.get(position).timeAlarm + "==" + position + "==" + listItem.get(position).weekDay );
        Intent intent = new Intent(mContext, AddAlarmClockActivity.class);
        intent.putExtra("clock_time", listItem.get(position).timeAlarm);
        intent.putExtra("position", position + "");
        intent.putExtra("colock_id", listItem.get(position).getId() + "");
        intent.putExtra("repeat", listItem.get(position).getRepeat() + "");
        intent.putExtra("week_day", listItem.get(position).weekDay + "");
        System.out.println("测试001 getRepeat = "
                + listItem.get(position).getRepeat());
        startActivityForResult(intent, 200);
    }

    /**
     * Binds each AlarmClockItem to a SlideView row showing its time, seven day labels, an on/off
     * switch and a delete area. It holds the activity's listItem instance, so removals made here
     * and changes made by the activity affect one list, and notifyDataSetChanged must follow each
     * change.
     */
    public class MyAlarmClockAdapter extends BaseAdapter implements
            SlideView.OnSlideListener {

        private Context context;
        private List<AlarmClockItem> listItem;

        public MyAlarmClockAdapter(Context context,
                                   List<AlarmClockItem> listItem) {
            super();
            this.context = context;
            this.listItem = listItem;

        }

        @Override
        public int getCount() {
            LogUtil.i("MyAlarmClockAdapter", "getCount");
            return listItem.size();
        }

        @Override
        public Object getItem(int position) {
            LogUtil.i("MyAlarmClockAdapter", "getItem");
            return listItem.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so a row's id shifts when an earlier alarm is deleted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // Every row is a SlideView built below, so a recycled convertView can be cast back and
            // its ViewHolder read from the tag.
            SlideView slideView = (SlideView) convertView;
            ViewHolder holder;
            if (slideView == null) {
                holder = new ViewHolder();
                View itemView = View.inflate(context, R.layout.clock_item, null);
                // The inflated clock_item layout becomes the SlideView's content, so the child
                // lookups below search through the SlideView.
                slideView = new SlideView(context);
                slideView.setContentView(itemView);
                holder.sb_clcock = (SwitchButton) slideView
                        .findViewById(R.id.sb_clcock);
                holder.timeAlarm = (TextView) slideView
                        .findViewById(R.id.clock_time);
                holder.deleteHolder = (ViewGroup) slideView
                        .findViewById(R.id.holder);

                holder.tv_clock_monday = (TextView) slideView.findViewById(R.id.tv_clock_monday);
                holder.tv_clock_tuesday = (TextView) slideView.findViewById(R.id.tv_clock_tuesday);
                holder.tv_clock_wednesday = (TextView) slideView.findViewById(R.id.tv_clock_wednesday);
                holder.tv_clock_thursday = (TextView) slideView.findViewById(R.id.tv_clock_thursday);
                holder.tv_clock_friday = (TextView) slideView.findViewById(R.id.tv_clock_friday);
                holder.tv_clock_saturday = (TextView) slideView.findViewById(R.id.tv_clock_saturday);
                holder.tv_clock_sunday = (TextView) slideView.findViewById(R.id.tv_clock_sunday);
                slideView.setOnSlideListener(this);
                slideView.setTag(holder);
            } else {
                holder = (ViewHolder) slideView.getTag();
            }

            // All day labels are reset first because a recycled row keeps the visibility left by
            // its previous alarm.
            holder.tv_clock_monday.setVisibility(View.GONE);
            holder.tv_clock_tuesday.setVisibility(View.GONE);
            holder.tv_clock_wednesday.setVisibility(View.GONE);
            holder.tv_clock_thursday.setVisibility(View.GONE);
            holder.tv_clock_friday.setVisibility(View.GONE);
            holder.tv_clock_saturday.setVisibility(View.GONE);
            holder.tv_clock_sunday.setVisibility(View.GONE);

            LogUtil.i("MyAlarmClockAdapter", "getView====" + listItem.get(position).weekDay);
            // When index 0 is '1' no day label is shown; otherwise indexes 1 to 7 map to Monday
            // through Sunday. weekDay must therefore be non-null and at least eight characters
            // unless it starts with '1'. E.g. "01010000" shows Monday and Wednesday.
            if (listItem.get(position).weekDay.charAt(0) == '1') {
                holder.tv_clock_monday.setVisibility(View.GONE);
                holder.tv_clock_tuesday.setVisibility(View.GONE);
                holder.tv_clock_wednesday.setVisibility(View.GONE);
                holder.tv_clock_thursday.setVisibility(View.GONE);
                holder.tv_clock_friday.setVisibility(View.GONE);
                holder.tv_clock_saturday.setVisibility(View.GONE);
                holder.tv_clock_sunday.setVisibility(View.GONE);
            } else {
                if (listItem.get(position).weekDay.charAt(1) == '1') {
                    holder.tv_clock_monday.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_clock_monday.setVisibility(View.GONE);
                }
                if (listItem.get(position).weekDay.charAt(2) == '1') {
                    holder.tv_clock_tuesday.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_clock_tuesday.setVisibility(View.GONE);
                }

                if (listItem.get(position).weekDay.charAt(3) == '1') {
                    holder.tv_clock_wednesday.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_clock_wednesday.setVisibility(View.GONE);
                }
                if (listItem.get(position).weekDay.charAt(4) == '1') {
                    holder.tv_clock_thursday.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_clock_thursday.setVisibility(View.GONE);
                }
                if (listItem.get(position).weekDay.charAt(5) == '1') {
                    holder.tv_clock_friday.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_clock_friday.setVisibility(View.GONE);
                }
                if (listItem.get(position).weekDay.charAt(6) == '1') {
                    holder.tv_clock_saturday.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_clock_saturday.setVisibility(View.GONE);
                }
                if (listItem.get(position).weekDay.charAt(7) == '1') {
                    holder.tv_clock_sunday.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_clock_sunday.setVisibility(View.GONE);
                }
            }

            final AlarmClockItem item = (AlarmClockItem) listItem
                    .get(position);
            // The item keeps a reference to its current row, and shrink closes the delete area so
            // a recycled row never opens up showing a different alarm.
            item.setSlideView(slideView);
            item.getSlideView().shrink();
            final ViewHolder finalHolder = holder;
            // The switch state comes from bit 7 of repeat. It is set before this alarm's listener
            // is attached (the recycled row's one removed), so binding a row writes nothing.
            holder.sb_clcock.setOnCheckedChangeListener(null);
            holder.sb_clcock.setChecked((item.getRepeat() & (1 << 7)) != 0);
            holder.sb_clcock
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton arg0,
                                                     boolean arg1) {
                            // Toggling flips bit 7 of the item's repeat in memory; e.g. 133 (0x85)
                            // switched off becomes 5. The full list is resent and the row stored
                            // only when connected; otherwise the change stays in memory only.
                            if (arg1) {
                                finalHolder.sb_clcock.setChecked(true);
                                item.setRepeat(item.getRepeat() | 1 << 7);
                            } else {
                                finalHolder.sb_clcock.setChecked(false);
                                item.setRepeat(item.getRepeat() & ~(1 << 7));
                            }
                            if (mService != null && BleService.getBlueToothStatus() == 2) {
                                mService.writeRXCharacteristic(BtSerializeation.setAlarm2(listItem));
                                alarmDao.update(item);
                            }

                        }
                    });


            holder.timeAlarm.setText(item.timeAlarm);
            // Delete removes the alarm from the list and the database whether or not a device is
            // connected; the device gets the shortened list only when connected. UpdateStatus then
            // refreshes the counter and brings back the add button below five.
            holder.deleteHolder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listItem.remove(item);
                    adapter.notifyDataSetChanged();
                    alarmDao.delete(item);

                    if (null != mService && BleService.getBlueToothStatus() == 2) {
                        mService.writeRXCharacteristic(BtSerializeation.setAlarm2(listItem));
                    }
                    UpdateStatus();
                }
            });

            return slideView;
        }

        @Override
        public void onSlide(View view, int status) {
            if (slideView != null && slideView != view) {
                slideView.shrink();
            }

            if (status == 2) {
                slideView = (SlideView) view;
            }
        }

    }

    /**
     * Caches a row's child views on its SlideView tag so getView finds them only once per created
     * row.
     */
    class ViewHolder {
        public SwitchButton sb_clcock;
        public TextView timeAlarm;
        public ViewGroup deleteHolder;
        public TextView tv_clock_monday;
        public TextView tv_clock_tuesday;
        public TextView tv_clock_wednesday;
        public TextView tv_clock_thursday;
        public TextView tv_clock_friday;
        public TextView tv_clock_saturday;
        public TextView tv_clock_sunday;
    }

    /**
     * Binds only while no service reference is held; BIND_AUTO_CREATE starts BleService if needed,
     * and the reference arrives later in onServiceConnected.
     */
    void startBleService() {
        if (mService == null) {
            Intent bindIntent = new Intent(this, BleService.class);
            bindService(bindIntent, mServiceConnection, BIND_AUTO_CREATE);
            mBound = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startBleService();
        // Refreshes the counter and visibility each time the screen comes back to the front.
        UpdateStatus();
    }

    @Override
    protected void onDestroy() {
        // Unbinds whenever a bind was requested, whether or not a service reference is held.
        if (mBound) {
            unbindService(mServiceConnection);
            mBound = false;
        }
        super.onDestroy();
    }

    /**
     * Asks getId about each candidate from 0 to 4 and returns the first one that no alarm uses. An
     * empty list yields 1, because getId answers 1 on the first call. E.g. ids {0, 2} give 1; ids
     * {0, 1, 2, 3, 4} leave the -1 from the last call; a null list gives 0.
     */
    static int getDataId(List<AlarmClockItem> listClock) {
        int data=0;
        if (listClock != null) {
            for (int i = 0; i < 5; i++) {
                data=getId(listClock, i);
                if (data!=-1) {
                    return data;
                }
            }
        }
        return data;
    }

    /**
     * Returns the candidate when no alarm has that id and -1 when one does; an empty list returns
     * 1 whatever the candidate.
     */
    static int getId(List<AlarmClockItem> listClock, int data) {
        if (listClock.size() == 0) return 1;

        for (int i = 0; i < listClock.size(); i++) {
            AlarmClockItem clockItem =listClock.get(i);
            if (clockItem.getId() == data) {
                return -1;
            }
        }
        return data;
    }
}
