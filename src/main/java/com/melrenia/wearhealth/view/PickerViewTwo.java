package com.melrenia.wearhealth.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same wheel as PickerView; the sleep target screen uses it for its minutes column. Its
 * listener type is the inherited PickerViewTwo.onSelectListener.
 */
public class PickerViewTwo extends PickerView {

    public PickerViewTwo(Context context) {
        super(context);
    }

    public PickerViewTwo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
