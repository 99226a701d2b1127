// Stand-in for MPAndroidChart 2.1 (com.github.mikephil.charting), not served here: the popup a chart shows over a touched entry.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * A view inflated from a layout that the chart fills for the selected entry (refreshContent) and
 * draws at the entry's point moved by getXOffset/getYOffset.
 */
public abstract class MarkerView extends RelativeLayout {

    public MarkerView(Context context, int layoutResource) {
        super(context);
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    /** Fills the views for the entry the user selected. */
    public abstract void refreshContent(Entry e, Highlight highlight);

    /** Horizontal shift in px from the entry's point to the marker's left edge. */
    public abstract int getXOffset();

    /** Vertical shift in px from the entry's point to the marker's top edge. */
    public abstract int getYOffset();

    /** Lays the marker out for its current content and draws it at the point moved by its offsets. */
    public void draw(Canvas canvas, float posx, float posy) {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        canvas.save();
        canvas.translate(posx + getXOffset(), posy + getYOffset());
        draw(canvas);
        canvas.restore();
    }
}
