/*
 * Builds a single-choice list with one row per watch face the bracelet reported and marks the
 * stored face. A radio-button change and a row tap both end in selectTheme, which moves the mark,
 * stores the row index through BleDeviceTools and then sends a broadcast that carries no value, so
 * any listener has to read the stored index itself. onCreate must bind device_theme_list before
 * initSetAdapter and create the adapter before initData.
 */
package com.melrenia.wearhealth.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.adapter.DeviceThemeListAdapter;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;
import com.melrenia.wearhealth.utils.MyActivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the bracelet's watch faces (as many as it reported); a choice is stored through
 * BleDeviceTools and then announced by broadcast, which BleService writes to the bracelet.
 */
public class DeviceThemeActivity extends Activity implements View.OnClickListener {
    private BleDeviceTools mBleDeviceTools;
    private Context mContext;
    private MyActivityManager manager;
    private ListView device_theme_list;
    private DeviceThemeListAdapter mDeviceThemeListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_theme);
        mContext = this;
        manager = MyActivityManager.getInstance();
        manager.pushOneActivity(this);
        mBleDeviceTools = new BleDeviceTools(mContext);
        TextView public_head_title = (TextView) findViewById(R.id.public_head_title);
        public_head_title.setText(getString(R.string.device_theme_title));
        findViewById(R.id.public_head_back).setOnClickListener(this);
        device_theme_list = (ListView) findViewById(R.id.device_theme_list);
        // initSetAdapter has to run before initData, because initData fills
        // mDeviceThemeListAdapter and would meet a null adapter otherwise.
        initSetAdapter();
        initData();
    }

    void initSetAdapter() {
        mDeviceThemeListAdapter = new DeviceThemeListAdapter(mContext);
        // The radio button and a row tap apply a choice the same way.
        mDeviceThemeListAdapter.setOncheckChanged(new DeviceThemeListAdapter.OnMyCheckChangedListener() {
            @Override
            public void setSelectID(int id) {
                selectTheme(id);
            }
        });
        device_theme_list.setAdapter(mDeviceThemeListAdapter);
        device_theme_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        device_theme_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectTheme(position);
            }
        });
    }

    private void initData() {
        List<String> list = new ArrayList<>();
        // The count is read from preferences, and its default of 0 leaves the list empty. With a
        // count of 3 the labels are built from device_theme_name with 1, 2 and 3, while the row
        // indexes and stored values stay 0, 1 and 2.
        for (int i = 0; i < mBleDeviceTools.get_theme_count(); i++) {
            list.add(getString(R.string.device_theme_name, i + 1));
        }
        mDeviceThemeListAdapter.setDeviceList(list);
        // The stored value is the selected row index.
        mDeviceThemeListAdapter.setSelectID(mBleDeviceTools.get_device_theme());
        // The adapter redraws only after both the list and the selected index are set, so the
        // first draw already shows the stored choice.
        mDeviceThemeListAdapter.notifyDataSetChanged();
    }

    void selectTheme(int position) {
        mDeviceThemeListAdapter.setSelectID(position);
        mDeviceThemeListAdapter.notifyDataSetChanged();
        // Tapping the row that is already marked still rewrites and rebroadcasts the same index.
        // The commit must finish before sendBleData, since the broadcast holds no index of its
        // own.
        mBleDeviceTools.set_device_theme(position);
        sendBleData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.public_head_back) {
            // The back arrow goes through popOneActivity on the same manager this activity was
            // pushed to in onCreate.
            manager.popOneActivity(this);
        }
    }

    /**
     * BleService reads the stored theme when it gets this broadcast.
     */
    void sendBleData() {
        Intent intent = new Intent();
        // The receiver matches on this action text alone, so it has to stay identical to the
        // action the listener registered.
        intent.setAction("com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_DEVICE_THEME");
        sendBroadcast(intent);
    }
}
