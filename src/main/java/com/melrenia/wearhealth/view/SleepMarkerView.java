package com.melrenia.wearhealth.view;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.melrenia.wearhealth.R;

/**
 * Popup of the sleep bar charts (week, month records). The bars are hours (minutes / 60), shown
 * as hours and minutes centred above the bar.
 */
public class SleepMarkerView extends MyMarkerView {

    public SleepMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        int minutes = Math.round(e.getVal() * 60);
        tv_marker_content.setText(getContext().getString(R.string.marker_sleep, minutes / 60, minutes % 60));
    }
}
