/*
 * Shows a list of drawable resource ids, each row holding an image and a radio button, as a
 * single-choice picker. selectID holds the checked row index and starts at 0, so the first row is
 * checked until it is changed. Clicking a row's radio stores that row's index and passes it to the
 * registered OnMyCheckChangedListener. setSelectID sets the index from outside without notifying
 * the listener.
 */
package com.melrenia.wearhealth.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.melrenia.wearhealth.R;

import java.util.ArrayList;
import java.util.List;

public class SkinColourAdapter extends BaseAdapter {
    /**
     * Drawable resource ids, each used directly as a row background. Duplicates are rejected by
     * value in addDevice.
     */
    private List<Integer> mData;
    private LayoutInflater mInflator;

    public SkinColourAdapter(Context context) {
        super();
        mInflator = LayoutInflater.from(context);
        mData = new ArrayList<Integer>();
    }

    public void addDevice(int theme) {
        if (!mData.contains(theme)) {
            mData.add(theme);
        }
    }

    public int getDevice(int position) {
        return mData.get(position);
    }

    public void RemoveDevice(int position) {
    }

    /**
     * Keeps the caller's list rather than a copy, so later adds and clears act on it.
     */
    public void setDeviceList(List<Integer> mData) {
        this.mData = mData;
    }

    public void RemoveAllDevice() {
        // Removing the list from itself leaves it empty, the same as clear.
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

    /**
     * Index of the checked row; getView compares each position against it.
     */
    private int selectID;

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // General ListView optimization code.
        if (view == null) {
            view = mInflator.inflate(R.layout.listitem_skin_colour, null);
            viewHolder = new ViewHolder();
            viewHolder.device_theme_list_img = (ImageView) view
                    .findViewById(R.id.device_theme_list_img);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Unlike the image, the radio is looked up on every call and then stored in the holder.
        viewHolder.device_theme_list_radio = (RadioButton) view
                .findViewById(R.id.device_theme_list_radio);

        int mModel = (int) mData.get(i);
        viewHolder.device_theme_list_radio.setText("");
        viewHolder.device_theme_list_img.setBackgroundResource(mModel);

        // The checked state is reset on every call so that a recycled row does not carry over the
        // previous row's check.
        if (selectID == i) {
            viewHolder.device_theme_list_radio.setChecked(true);
        } else{
            viewHolder.device_theme_list_radio.setChecked(false);
        }

        // A new listener is attached on each call and captures this call's position. A click only
        // records the index and notifies the listener; other rows change their checked state the
        // next time getView runs for them.
        viewHolder.device_theme_list_radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectID = i;

                if (mCheckChange != null) {
                    mCheckChange.setSelectID(selectID);
                }
            }
        });

        return view;
    }

    private OnMyCheckChangedListener mCheckChange;

    public void setOncheckChanged(OnMyCheckChangedListener mCheckChange) {
        this.mCheckChange = mCheckChange;
    }

    /**
     * Sets the checked index without calling the listener; rows reflect it the next time they are
     * drawn.
     */
    public void setSelectID(int selectID) {
        this.selectID = selectID;
    }

    public interface OnMyCheckChangedListener {
        void setSelectID(int selectID);
    }

    static class ViewHolder {
        ImageView device_theme_list_img;
        RadioButton device_theme_list_radio;
    }
}
