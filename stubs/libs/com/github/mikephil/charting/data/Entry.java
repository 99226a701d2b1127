// Stand-in for MPAndroidChart 2.1 (com.github.mikephil.charting), not served here: one value of a chart.
package com.github.mikephil.charting.data;

/**
 * One value of a data set, placed at an x index (the position in the chart's x labels).
 */
public class Entry {
    private final float mVal;
    private final int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }

    @Override
    public String toString() {
        return "Entry, xIndex: " + mXIndex + " val: " + mVal;
    }
}
