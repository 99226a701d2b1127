// Stand-in for MPAndroidChart 2.1 (com.github.mikephil.charting), not served here: the legend of a chart.
package com.github.mikephil.charting.components;

/**
 * The legend: one form in the colour of each data set followed by its label. Sizes are in dp.
 */
public class Legend extends ComponentBase {

    public enum LegendForm {
        SQUARE, CIRCLE, LINE
    }

    private LegendForm mShape = LegendForm.SQUARE;
    private float mFormSize = 8f;
    private float mMaxSizePercent = 0.95f;

    public void setForm(LegendForm shape) {
        mShape = shape;
    }

    public LegendForm getForm() {
        return mShape;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public float getFormSize() {
        return mFormSize;
    }

    /** Share of the chart width the legend may take; entries beyond it are left out. */
    public void setMaxSizePercent(float maxSize) {
        mMaxSizePercent = maxSize;
    }

    public float getMaxSizePercent() {
        return mMaxSizePercent;
    }
}
