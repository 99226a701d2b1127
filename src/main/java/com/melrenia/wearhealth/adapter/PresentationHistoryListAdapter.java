/*
 * Backs a list of PresentationModle history records with one two-text row per record. getView
 * reuses cached views through the row tag and sets the first text to the record's get_c_date2
 * value. It sets the second text to whatever MyUtils.getPresentation returns for the record's
 * get_c_presentation value, passing the stored context.
 */
package com.melrenia.wearhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.modle.PresentationModle;
import com.melrenia.wearhealth.utils.MyUtils;

import java.util.ArrayList;

public class PresentationHistoryListAdapter extends BaseAdapter {
    private ArrayList<PresentationModle> mPresentationModle;
    private LayoutInflater mInflator;
    /**
     * Kept for MyUtils.getPresentation, which needs a Context on each getView call.
     */
    private Context my_context;

    public PresentationHistoryListAdapter(Context context) {
        super();
        mInflator = LayoutInflater.from(context);
        mPresentationModle = new ArrayList<PresentationModle>();
        my_context = context;
    }

    /**
     * Skips an item that the list already contains by equals.
     */
    public void addDevice(PresentationModle presentationModle) {
        if (!mPresentationModle.contains(presentationModle)) {
            mPresentationModle.add(presentationModle);
        }
    }

    public void RemoveAllDevice() {
        // Removing the list from itself leaves it empty, the same as clear.
        mPresentationModle.removeAll(mPresentationModle);
    }

    public PresentationModle getDevice(int position) {
        return mPresentationModle.get(position);
    }

    public void clear() {
        mPresentationModle.clear();
    }

    @Override
    public int getCount() {
        return mPresentationModle.size();
    }

    @Override
    public Object getItem(int i) {
        return mPresentationModle.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            // Child lookups run only when a new row is inflated; reused rows take them from the
            // tag.
            view = mInflator.inflate(R.layout.listitem_presentation_history,
                    null);
            viewHolder = new ViewHolder();
            viewHolder.presentation_date = ((TextView) view
                    .findViewById(R.id.list_presentation_date));
            // The second text view, found by its layout id, shows the presentation text from
            // MyUtils.
            viewHolder.presentation_presentation = (TextView) view
                    .findViewById(R.id.list_presentation_diastolic);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        PresentationModle mMode = mPresentationModle.get(i);
        // Both texts are set on every call, so a recycled row never keeps the previous record's
        // values.
        viewHolder.presentation_date.setText(mMode.get_c_date2());
        viewHolder.presentation_presentation.setText(MyUtils
                .getPresentation(my_context,
                        mMode.get_c_presentation()));
        return view;
    }

    static class ViewHolder {
        TextView presentation_date;
        TextView presentation_presentation;
    }
}
