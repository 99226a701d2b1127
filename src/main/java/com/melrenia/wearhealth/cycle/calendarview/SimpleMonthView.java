/*
 * Draws each day cell of the cycle calendar's month grid by filling in the per-cell hooks of the
 * library's MonthView. A selected day gets a background filled in a colour that MyCalendarUtils
 * picks from the day's scheme string, then a red outline. A marked day gets a rectangle in the
 * scheme paint, and onDrawText writes the day number centred in the cell. The paints are reused
 * for every cell, so each hook sets its colours before it draws.
 */
package com.melrenia.wearhealth.cycle.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;
import com.melrenia.wearhealth.cycle.CycleActivity;
import com.melrenia.wearhealth.cycle.utils.MyCalendarUtils;

public class SimpleMonthView extends MonthView {
    private Context my_contex;
    /**
     * Fill paint for the selected cell's background; onDrawSelected resets its colour on every
     * call from that day's scheme.
     */
    Paint mSelected_bg = new Paint();

    public SimpleMonthView(Context context) {
        super(context);
        this.my_contex = context;
        mSelected_bg.setAntiAlias(true);
        mSelected_bg.setStyle(Paint.Style.FILL);
        mSelected_bg.setStrokeWidth(2);

        mSchemePaint.setAntiAlias(true);//设置抗锯齿
        mSchemePaint.setStyle(Paint.Style.FILL);
        mSchemePaint.setStrokeWidth(2);
    }

    @Override
    protected void onPreviewHook() {
        System.out.println("日历测试 = 月视图");
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        String s = calendar.getScheme();
        int bg_color = MyCalendarUtils.getBgColor(my_contex, s);
        mSelected_bg.setColor(bg_color);
        mSelectedPaint.setColor(Color.RED);
        mSelectedPaint.setAntiAlias(true);

        mSelectedPaint.setStyle(Paint.Style.STROKE);
        mSelectedPaint.setStrokeWidth(biankuan_size);
        // The background is inset by xishu (3) on every side, so a 100-wide cell at x = 0 is
        // filled from 3 to 97.
        canvas.drawRect(x + xishu, y + xishu, mItemWidth + x - xishu,
                mItemHeight + y - xishu, mSelected_bg);
        // The outline's centre line is 1.5 inside the cell edge, and at width 3.5 it covers about
        // -0.25 to 3.25, which overlaps the fill's 3-pixel inset.
        canvas.drawRect(x + biankuan_xishu, y + biankuan_xishu, mItemWidth + x - biankuan_xishu,
                mItemHeight + y - biankuan_xishu, mSelectedPaint);

        // false is passed back to the base view; the week view returns true here.
        return false;

    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
        canvas.drawRect(x + xishu, y + xishu, mItemWidth + x - xishu, mItemHeight + y - xishu,
                mSchemePaint);
        String s = calendar.getScheme();
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        int top = y;
        float baseLine = mTextBaseLine + top;

        String s = calendar.getScheme();
        int text_color = MyCalendarUtils.getTextColor(my_contex, s);
        mSchemeTextPaint.setColor(text_color);
        // Today's number always uses CycleActivity.TODAY_COLOCR, ahead of the scheme colour, in
        // both branches below.
        mCurDayTextPaint.setColor(CycleActivity.TODAY_COLOCR);

        // Marked days of the shown month take the scheme-based text colour; days of neighbouring
        // months use the other-month paint whether they are marked or not.
        if (hasScheme) {
            //标记日文字的绘制
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
        } else {
            //非标记日文字的绘制
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baseLine, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
        }
    }

    // 背景矩形向内缩进的距离
    float xishu = 3;
    // 选中边框向内缩进的距离
    float biankuan_xishu = 1.5f;
    // 选中边框的线宽
    float biankuan_size = 3.5f;

    @Override
    protected void onLoopStart(int x, int y) {
    }
}
