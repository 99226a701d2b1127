// Stand-in for MPAndroidChart 2.1 (com.github.mikephil.charting), not served here: the x axis of a bar/line chart.
package com.github.mikephil.charting.components;

/**
 * The x axis: where its labels go and how many labels are skipped between two drawn ones.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        TOP, BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.TOP;
    private int mLabelsToSkip = -1;

    public void setPosition(XAxisPosition pos) {
        mPosition = pos;
    }

    public XAxisPosition getPosition() {
        return mPosition;
    }

    /** Draws one label, then skips this many; without a call the chart skips as many as needed to keep labels apart. */
    public void setLabelsToSkip(int count) {
        mLabelsToSkip = Math.max(0, count);
    }

    /** The set number of labels to skip, or -1 when the chart chooses. */
    public int getLabelsToSkip() {
        return mLabelsToSkip;
    }
}
