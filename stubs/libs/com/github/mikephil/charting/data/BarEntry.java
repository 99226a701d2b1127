// Stand-in for MPAndroidChart 2.1 (com.github.mikephil.charting), not served here: one bar of a bar chart.
package com.github.mikephil.charting.data;

/**
 * One bar: its height and its x index.
 */
public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
