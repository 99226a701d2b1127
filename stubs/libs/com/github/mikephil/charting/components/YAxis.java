// Stand-in for MPAndroidChart 2.1 (com.github.mikephil.charting), not served here: a y axis of a bar/line chart.
package com.github.mikephil.charting.components;

/**
 * A y axis: its value range (worked out from the data with the space settings), its labels and
 * grid lines.
 */
public class YAxis extends AxisBase {
    private float mCustomAxisMin = Float.NaN;
    private float mSpaceTop = 10f;
    private float mSpaceBottom = 10f;
    private boolean mStartAtZero = true;
    private int mLabelCount = 6;

    private float mAxisMinimum;
    private float mAxisMaximum;

    /** Fixes the bottom of the axis to this value. */
    public void setAxisMinValue(float min) {
        mCustomAxisMin = min;
    }

    /** Space above the largest value, in percent of the value range. */
    public void setSpaceTop(float percent) {
        mSpaceTop = percent;
    }

    /** Space below the smallest value, in percent of the value range (not used when starting at zero). */
    public void setSpaceBottom(float percent) {
        mSpaceBottom = percent;
    }

    public void setStartAtZero(boolean enabled) {
        mStartAtZero = enabled;
    }

    /** Number of labels (and grid lines), spread evenly from the bottom to the top of the axis. */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return mLabelCount;
    }

    /** Works out the axis range for data from dataMin to dataMax. */
    public void calculate(float dataMin, float dataMax) {
        float min = dataMin;
        float max = dataMax;
        if (mStartAtZero) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        if (max - min == 0f) {
            max = max + 1f;
        }
        float range = max - min;
        mAxisMinimum = mStartAtZero ? min : min - range * mSpaceBottom / 100f;
        mAxisMaximum = max + range * mSpaceTop / 100f;
        if (!Float.isNaN(mCustomAxisMin)) {
            mAxisMinimum = mCustomAxisMin;
        }
        if (mAxisMaximum <= mAxisMinimum) {
            mAxisMaximum = mAxisMinimum + 1f;
        }
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }
}
