// Stand-in for CalendarView by haibin (com.haibin.calendarview), not served here: the week row a subclass draws.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * One week, Sunday to Saturday, in a single row. For each cell it calls, for the selected day,
 * onDrawSelected (and onDrawScheme too if that returns true and the day has a scheme), for other
 * days with a scheme onDrawScheme, and last onDrawText. x is the cell's left edge.
 */
public abstract class WeekView extends BaseView {

    public WeekView(Context context) {
        super(context, 1);
    }

    /** Called once before each drawing of the row. */
    protected abstract void onPreviewHook();

    /** Draws the selected day's cell; returning true lets onDrawScheme draw over it as well. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected);

    @Override
    protected void onDraw(Canvas canvas) {
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            int x = i * mItemWidth;
            boolean hasScheme = calendar.hasScheme();
            boolean isSelected = calendar.equals(mSelected);
            boolean drawScheme = hasScheme;
            if (isSelected) {
                drawScheme = onDrawSelected(canvas, calendar, x, hasScheme) && hasScheme;
            }
            if (drawScheme) {
                prepareSchemePaint(calendar);
                onDrawScheme(canvas, calendar, x);
            }
            onDrawText(canvas, calendar, x, hasScheme, isSelected);
        }
    }
}
