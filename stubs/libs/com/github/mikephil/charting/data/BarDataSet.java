// Stand-in for MPAndroidChart 2.1 (com.github.mikephil.charting), not served here: the bars of a bar chart.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Bars of one series; the bar space is the share of each x slot left empty between bars.
 */
public class BarDataSet extends DataSet<BarEntry> {
    private float mBarSpace = 0.15f;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    /** Space between bars in percent of the slot width (0..100). */
    public void setBarSpacePercent(float percent) {
        mBarSpace = percent / 100f;
    }

    public float getBarSpace() {
        return mBarSpace;
    }
}
