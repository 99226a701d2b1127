/*
 * Shows a single-choice list of the skin colours held in ProfileActivity.SkinColor, with the
 * stored choice marked. When the user picks a row, either by a row click or through the adapter's
 * check listener, the row's index is saved with BleDeviceTools and a broadcast is sent so another
 * component can push it to the device. onCreate has to build the views, then the adapter, then the
 * data, because each step uses what the step before it created.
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
import com.melrenia.wearhealth.adapter.SkinColourAdapter;
import com.melrenia.wearhealth.sharedpreferences.BleDeviceTools;

import java.util.ArrayList;
import java.util.List;

public class SkinColourActivity extends Activity implements View.OnClickListener{
	private final String TAG="DeviceThemeActivity";
	private BleDeviceTools mBleDeviceTools;
	private Context mContext;
	private ListView skin_colour_list;
	private SkinColourAdapter mSkinColourAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin_colour);
		mContext = this;
		mBleDeviceTools=new BleDeviceTools(mContext);
		initView();
		initSetAdapter();
		initData();
	}
	
	private void initView(){
		TextView public_head_title=(TextView) findViewById(R.id.public_head_title);
		
		public_head_title.setText(getString(R.string.skin_colour_title));
		
		findViewById(R.id.public_head_back).setOnClickListener(this);
		skin_colour_list = (ListView)findViewById(R.id.skin_colour_list);	
	}
	
	void initSetAdapter(){
		mSkinColourAdapter = new SkinColourAdapter(SkinColourActivity.this);
		// The adapter's own check callback takes the same path as a row click: mark the row, save
		// the index, broadcast.
		mSkinColourAdapter.setOncheckChanged(new SkinColourAdapter.OnMyCheckChangedListener() {
			@Override
			public void setSelectID(int id) {
				mSkinColourAdapter.setSelectID(id);
				mSkinColourAdapter.notifyDataSetChanged();
				mBleDeviceTools.set_skin_colour(id);
				sendBleData();
			}
		});
		skin_colour_list.setAdapter(mSkinColourAdapter);
		skin_colour_list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		skin_colour_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				System.out.println("点击 列表 arg2 = "+arg2);
				mSkinColourAdapter.setSelectID(arg2);
				mSkinColourAdapter.notifyDataSetChanged();
				// The saved value is the list position, which is also the index into
				// ProfileActivity.SkinColor, not the colour value itself.
				mBleDeviceTools.set_skin_colour(arg2);
				sendBleData();
			}
		});
	}
	
	
	private void initData(){
		int intsize = ProfileActivity.SkinColor.length;
		List<Integer> list = new ArrayList<>();
		for(int i=0;i<intsize;i++){
			list.add(ProfileActivity.SkinColor[i]);
		}
		// Each array entry is copied into the list in array order, so row i always matches
		// SkinColor[i].
		mSkinColourAdapter.setDeviceList(list);
		// The stored index from earlier picks marks the row that starts out selected.
		mSkinColourAdapter.setSelectID(mBleDeviceTools.get_skin_colour());
		mSkinColourAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_head_back:
			finish();
			break;

		default:
			break;
		}	
	}

	/**
	 * The intent has no extras, so the chosen index only travels through BleDeviceTools; this is
	 * why set_skin_colour always runs before this method.
	 */
	void sendBleData(){
		Intent intent = new Intent();
    	intent.setAction("com.melrenia.myapp.ACTION_NOTIFICATION_SEND_SET_SKIN_COLOUR");
    	sendBroadcast(intent);
	}
	
}
