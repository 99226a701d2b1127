/*
 * Shows combined measurement history records, each row with date, heart value, systolic and
 * diastolic text. Records go in through addDevice, are read back by position through getDevice or
 * getItem, and are cleared by RemoveAllDevice or clear. getView binds each row and caches its four
 * text views in a ViewHolder tag, so recycled rows skip the lookups.
 */
package com.melrenia.wearhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.modle.MeasureModle;

import java.util.ArrayList;

public class MesureHistoryListAdapter extends BaseAdapter {
	private ArrayList<MeasureModle> mMeasureModle;
	private LayoutInflater mInflator;


	public MesureHistoryListAdapter(Context mContext) {
		super();
		mInflator = LayoutInflater.from(mContext);
		mMeasureModle = new ArrayList<MeasureModle>();
	}

	public void addDevice(MeasureModle modle) {
		// Equality is the model's equals, so adding an equal record again leaves the list
		// unchanged.
		if (!mMeasureModle.contains(modle)) {
			mMeasureModle.add(modle);
		}
	}


	public void RemoveDevice(int position) {
	}
	public MeasureModle getDevice(int position) {
		return mMeasureModle.get(position);
	}

	public void RemoveAllDevice() {

		// Removing every element the list contains empties it, matching clear.
		mMeasureModle.removeAll(mMeasureModle);
	}

	public void clear() {
		mMeasureModle.clear();
	}

	@Override
	public int getCount() {
		return mMeasureModle.size();
	}

	@Override
	public Object getItem(int i) {
		return mMeasureModle.get(i);
	}

	@Override
	public long getItemId(int i) {
		// Ids are positions, so an item's id shifts when earlier items are removed.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		MeasureModle model=null;
		
		ViewHolder viewHolder;
		if (view == null) {
			view = mInflator.inflate(R.layout.listitem_mesure_history, null);
			viewHolder = new ViewHolder();
			viewHolder.list_mesure_date = (TextView) view.findViewById(R.id.list_mesure_date);
			viewHolder.list_mesure_heart = (TextView) view.findViewById(R.id.list_mesure_heart);
			viewHolder.list_mesure_systolic = (TextView) view.findViewById(R.id.list_mesure_systolic);
			viewHolder.list_mesure_diastolic = (TextView) view.findViewById(R.id.list_mesure_diastolic);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		model = mMeasureModle.get(i);

		// All four fields are rewritten on each bind, so no value from the row's previous record
		// stays visible.
		viewHolder.list_mesure_date.setText(model.get_c_date2());
		viewHolder.list_mesure_heart.setText(model.get_c_heart());
		viewHolder.list_mesure_systolic.setText(model.get_c_systolic());
		viewHolder.list_mesure_diastolic.setText(model.get_c_diastolic());
		
		return view;
	}

	 static class ViewHolder {
        TextView list_mesure_date;
        TextView list_mesure_heart;
        TextView list_mesure_systolic;
        TextView list_mesure_diastolic;
    }



}
