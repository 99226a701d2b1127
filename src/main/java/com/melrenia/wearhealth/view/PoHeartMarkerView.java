package com.melrenia.wearhealth.view;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.melrenia.wearhealth.R;

/**
 * Popup of the spot heart-rate chart (PoHeartRecoedActivity): the touched reading in bpm, shown
 * centred above the point.
 */
public class PoHeartMarkerView extends MyMarkerView {

    public PoHeartMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        tv_marker_content.setText(getContext().getString(R.string.marker_bpm, Math.round(e.getVal())));
    }
}
