package com.melrenia.wearhealth.view;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.melrenia.wearhealth.R;

/**
 * Popup of the step bar charts (day, week, month records): the touched bar's step count, shown
 * centred above the bar.
 */
public class MyMarkerView extends MarkerView {
    protected TextView tv_marker_content;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        tv_marker_content = (TextView) findViewById(R.id.tv_marker_content);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        tv_marker_content.setText(getContext().getString(R.string.marker_steps, Math.round(e.getVal())));
    }

    @Override
    public int getXOffset() {
        return -(getWidth() / 2);
    }

    @Override
    public int getYOffset() {
        return -getHeight();
    }
}
