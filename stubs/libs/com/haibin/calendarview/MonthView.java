// Stand-in for CalendarView by haibin (com.haibin.calendarview), not served here: the month grid a subclass draws.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Canvas;

/**
 * A month as 6 rows of 7 days (Sunday first), including the days of the months before and after.
 * For each cell it calls onLoopStart, then for the selected day onDrawSelected (and onDrawScheme
 * too if that returns true and the day has a scheme), for other days with a scheme onDrawScheme,
 * and last onDrawText. x and y are the cell's top left corner.
 */
public abstract class MonthView extends BaseView {

    public MonthView(Context context) {
        super(context, 6);
    }

    /** Called once before each drawing of the grid. */
    protected abstract void onPreviewHook();

    /** Called at the start of each cell. */
    protected abstract void onLoopStart(int x, int y);

    /** Draws the selected day's cell; returning true lets onDrawScheme draw over it as well. */
    protected abstract boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme);

    protected abstract void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y);

    protected abstract void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected);

    @Override
    protected void onDraw(Canvas canvas) {
        onPreviewHook();
        for (int i = 0; i < mItems.size(); i++) {
            Calendar calendar = mItems.get(i);
            int x = (i % 7) * mItemWidth;
            int y = (i / 7) * mItemHeight;
            onLoopStart(x, y);
            boolean hasScheme = calendar.hasScheme();
            boolean isSelected = calendar.equals(mSelected);
            boolean drawScheme = hasScheme;
            if (isSelected) {
                drawScheme = onDrawSelected(canvas, calendar, x, y, hasScheme) && hasScheme;
            }
            if (drawScheme) {
                prepareSchemePaint(calendar);
                onDrawScheme(canvas, calendar, x, y);
            }
            onDrawText(canvas, calendar, x, y, hasScheme, isSelected);
        }
    }
}
