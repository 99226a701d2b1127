/*
 * Lists theme names with a radio button on each row and tracks one selected position. selectID
 * starts at 0, so the first row shows as checked until setSelectID or a click changes it. Clicking
 * a row's radio stores that position and passes it to the listener registered by
 * setOncheckChanged. Other rows show the new selection only when getView runs for them again.
 */
package com.melrenia.wearhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melrenia.wearhealth.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceThemeListAdapter  extends BaseAdapter {
	private List<String> mData;
	private LayoutInflater mInflator;
	private OnMyCheckChangedListener mCheckChange;
	private int selectID;
	
	public DeviceThemeListAdapter(Context mContext) {
		super();
		mInflator = LayoutInflater.from(mContext);
		mData = new ArrayList<String>();
	}

	public void addDevice(String stirng) {
		if (!mData.contains(stirng)) {
			mData.add(stirng);
		}
	}


	public void RemoveDevice(int position) {
	}
	public String getDevice(int position) {
		return mData.get(position);
	}
	
	/**
	 * The given list is kept as is rather than copied, so later addDevice or clear calls change
	 * the caller's list too.
	 */
	public void setDeviceList(List<String> mNewData){
		mData=mNewData;

	}

	public void RemoveAllDevice() {

		mData.removeAll(mData);
	}

	public void clear() {
		mData.clear();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int i) {
		return mData.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {

		ViewHolder viewHolder;
		if (view == null) {
			view = mInflator.inflate(R.layout.listitem_device_theme, null);
			viewHolder = new ViewHolder();
			viewHolder.device_theme_list_text = (TextView) view.findViewById(R.id.device_theme_list_text);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		// The radio button is looked up on every bind instead of being cached with the text view.
		viewHolder.device_theme_list_radio=(RadioButton)view.findViewById(R.id.device_theme_list_radio);
		String mString = mData.get(position);

		viewHolder.device_theme_list_radio.setText("");
		viewHolder.device_theme_list_text.setText(mString);

		// Every bound row gets an explicit checked state, so a recycled row never keeps a check
		// from the position it showed before.
		if(selectID==position){
			viewHolder.device_theme_list_radio.setChecked(true);
		}else{
			viewHolder.device_theme_list_radio.setChecked(false);
		}
		viewHolder.device_theme_list_radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// position is final, so the listener captures the row's position at bind time, and
				// rebinding a recycled view replaces the listener.
				selectID=position;
				if(mCheckChange!=null){
					mCheckChange.setSelectID(selectID);
				}
			}
		});

		return view;
	}

	 static class ViewHolder {
		 TextView device_theme_list_text;
		 RadioButton device_theme_list_radio;
	 }

	 public static interface OnMyCheckChangedListener{
		 public void setSelectID(int mSelectID);
	 }

	 public void setOncheckChanged(OnMyCheckChangedListener mChangedListener){
		 mCheckChange=mChangedListener;
	 }
	 public void setSelectID(int mSelectID){
		 selectID=mSelectID;
	 }

}
