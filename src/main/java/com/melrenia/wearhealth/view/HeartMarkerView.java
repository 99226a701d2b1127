package com.melrenia.wearhealth.view;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.melrenia.wearhealth.R;

import java.util.Locale;

/**
 * Popup of the continuous heart-rate chart (NewHeartRecoedActivity). The day has 288 points, one
 * per 5 minutes, so the point's index gives its time of day, shown with the heart rate.
 */
public class HeartMarkerView extends MyMarkerView {

    public HeartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        int minutes = e.getXIndex() * 5;
        String time = String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
        tv_marker_content.setText(getContext().getString(R.string.marker_time_bpm, time, Math.round(e.getVal())));
    }
}
