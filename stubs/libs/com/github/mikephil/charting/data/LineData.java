// Stand-in for MPAndroidChart 2.1 (com.github.mikephil.charting), not served here: the data of a line chart.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * X labels and line data sets of a LineChart.
 */
public class LineData extends ChartData<LineDataSet> {

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
