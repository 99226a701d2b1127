// Stand-in for MPAndroidChart 2.1 (com.github.mikephil.charting), not served here: the data of a bar chart.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * X labels and bar data sets of a BarChart.
 */
public class BarData extends ChartData<BarDataSet> {

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
