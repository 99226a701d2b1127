/*
 * Shows heart rate history records in a ListView, one row per record with its date and heart
 * value. Records are added with addDevice and emptied by RemoveAllDevice or clear. getView binds
 * them through a ViewHolder cached in each row's tag.
 */
package com.melrenia.wearhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.modle.HeartModle;

import java.util.ArrayList;

public class HeartHistoryListAdapter extends BaseAdapter {
	private ArrayList<HeartModle> mHeartModle;
	private LayoutInflater mInflator;


	public HeartHistoryListAdapter(Context mContext) {
		super();
		mInflator = LayoutInflater.from(mContext);
		mHeartModle = new ArrayList<HeartModle>();
	}

	/**
	 * A record equal to one already present, by the model's equals, is skipped.
	 */
	public void addDevice(HeartModle modle) {
		if (!mHeartModle.contains(modle)) {
			mHeartModle.add(modle);
		}
	}

	public void RemoveAllDevice() {

		mHeartModle.removeAll(mHeartModle);
	}

	public HeartModle getDevice(int position) {
		return mHeartModle.get(position);
	}

	public void clear() {
		mHeartModle.clear();
	}

	@Override
	public int getCount() {
		return mHeartModle.size();
	}

	@Override
	public Object getItem(int i) {
		return mHeartModle.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		HeartModle model=null;
		
		ViewHolder viewHolder;
		// Only a newly inflated row looks up its text views; a recycled row reuses the holder
		// stored in its tag.
		if (view == null) {
			view = mInflator.inflate(R.layout.listitem_haert_history, null);
			viewHolder = new ViewHolder();
			viewHolder.heart_date = (TextView) view.findViewById(R.id.list_heart_date);
			viewHolder.heart_heart = (TextView) view.findViewById(R.id.list_heart_heart);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		model = mHeartModle.get(i);

		viewHolder.heart_date.setText(model.get_c_date2());
		// Both values are set on every bind, so a recycled row always shows the record at position
		// i.
		viewHolder.heart_heart.setText(model.get_c_heart());
		
		return view;
	}

	 static class ViewHolder {
        TextView heart_date;
        TextView heart_heart;
    }



}
