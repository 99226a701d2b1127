package com.melrenia.wearhealth.ui.wheelview;

import android.content.Context;
import android.util.AttributeSet;

import com.melrenia.wearhealth.view.PickerView;

/**
 * Wheel filled one entry at a time; the entry in the middle is read back when the user confirms.
 * Scrolling works as in PickerView. It starts on the first entry.
 */
public class WheelView extends PickerView {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Appends an entry at the end of the wheel. */
    public void addData(String text) {
        mDataList.add(text);
        invalidate();
    }

    /** The entry now in the middle, or null while the wheel is empty. */
    public Object getCenterItem() {
        return mDataList.isEmpty() ? null : mDataList.get(mCurrentSelected);
    }
}
