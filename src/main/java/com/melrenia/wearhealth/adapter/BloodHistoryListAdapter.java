/*
 * Shows blood pressure history records in a ListView, one row per record with its date, diastolic
 * and systolic text. Records are added through addDevice, read back by position, and emptied by
 * RemoveAllDevice or clear. getView binds each row from the list and reuses row views through a
 * ViewHolder stored as the view's tag.
 */
package com.melrenia.wearhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.modle.BloodModle;

import java.util.ArrayList;

public class BloodHistoryListAdapter extends BaseAdapter {
	private ArrayList<BloodModle> mBloodModle;
	private LayoutInflater mInflator;


	public BloodHistoryListAdapter(Context mContext) {
		super();
		mInflator = LayoutInflater.from(mContext);
		mBloodModle = new ArrayList<BloodModle>();
	}

	/**
	 * Duplicates are judged by the model's equals, so an equal record is ignored. No change
	 * notification is sent here, so the caller refreshes the ListView itself.
	 */
	public void addDevice(BloodModle modle) {
		if (!mBloodModle.contains(modle)) {
			mBloodModle.add(modle);
		}
	}


	public void RemoveDevice(int position) {
	}
	public BloodModle getDevice(int position) {
		return mBloodModle.get(position);
	}

	public void RemoveAllDevice() {

		// Removing the list from itself empties it, the same end state as clear.
		mBloodModle.removeAll(mBloodModle);
	}

	public void clear() {
		mBloodModle.clear();
	}

	@Override
	public int getCount() {
		return mBloodModle.size();
	}

	@Override
	public Object getItem(int i) {
		return mBloodModle.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The id is just the position, so it changes whenever rows are inserted or removed ahead
		// of it.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		BloodModle model=null;
		
		ViewHolder viewHolder;
		// A null view means no row is being recycled, so a new row is inflated and its three text
		// views are looked up once and cached in the tag.
		if (view == null) {
			view = mInflator.inflate(R.layout.listitem_blood_history, null);
			viewHolder = new ViewHolder();
			viewHolder.blood_date = (TextView) view.findViewById(R.id.list_blood_date);
			viewHolder.blood_diastolic = (TextView) view.findViewById(R.id.list_blood_diastolic);
			viewHolder.blood_systolic = (TextView) view.findViewById(R.id.list_blood_systolic);
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		model = mBloodModle.get(i);

		viewHolder.blood_date.setText(model.get_c_date2());
		viewHolder.blood_diastolic.setText(model.get_c_diastolic());
		viewHolder.blood_systolic.setText(model.get_c_systolic());
		
		return view;
	}

	 static class ViewHolder {
        TextView blood_date;
        TextView blood_diastolic;
        TextView blood_systolic;
        
    }



}
