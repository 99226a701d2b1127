/*
 * Draws each day cell of the cycle calendar's one-row week strip. It uses the same selection and
 * scheme drawing as the month view, but every rectangle is anchored at the top of the view. The
 * selected cell gets a background coloured by MyCalendarUtils from the day's scheme, plus a red
 * outline. Marked cells get a rectangle in the scheme paint, and the day number is drawn centred.
 */
package com.melrenia.wearhealth.cycle.calendarview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;
import com.melrenia.wearhealth.cycle.CycleActivity;
import com.melrenia.wearhealth.cycle.utils.MyCalendarUtils;

public class SimpleWeekView extends WeekView {
    private Context my_contex;
    /**
     * Background paint for the selected cell; its colour comes from the day's scheme on each
     * onDrawSelected call.
     */
    Paint mSelected_bg = new Paint();

    public SimpleWeekView(Context context) {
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
        System.out.println("日历测试 = 周视图");
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean isSelected) {
        // The strip has a single row, so every vertical coordinate starts at 0 rather than at a
        // per-row y.
        int top = 0;

        String s = calendar.getScheme();
        int bg_color = MyCalendarUtils.getBgColor(my_contex, s);
        mSelected_bg.setColor(bg_color);
        mSelectedPaint.setColor(Color.RED);
        mSelectedPaint.setAntiAlias(true);

        mSelectedPaint.setStyle(Paint.Style.STROKE);
        mSelectedPaint.setStrokeWidth(biankuan_size);
        // Same insets as the month view: fill 3 in from each edge, outline centred 1.5 in with
        // width 3.5.
        canvas.drawRect(x + xishu, top + xishu, mItemWidth + x - xishu, top + mItemHeight - xishu,
                mSelected_bg);
        canvas.drawRect(x + biankuan_xishu, top + biankuan_xishu, mItemWidth + x - biankuan_xishu,
                mItemHeight + top - biankuan_xishu, mSelectedPaint);

        // true is passed back to the base view, unlike the month view's false.
        return true;
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        // The scheme rectangle spans the full cell height minus the 3-pixel inset at top and
        // bottom.
        canvas.drawRect(x + xishu, 0 + xishu, mItemWidth + x - xishu, mItemHeight + 0 - xishu,
                mSchemePaint);
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        int top = 0;
        String s = calendar.getScheme();
        int text_color = MyCalendarUtils.getTextColor(my_contex, s);
        mSchemeTextPaint.setColor(text_color);
        mCurDayTextPaint.setColor(CycleActivity.TODAY_COLOCR);

        // Days outside the current month fall back to the current-month paint in both branches, so
        // this view never uses the other-month paint. Only today and marked days of the current
        // month get their own colours.
        if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mSchemeTextPaint : mCurMonthTextPaint);
        } else {
            //非标记日文字的绘制
            canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + top, calendar.isCurrentDay() ? mCurDayTextPaint : calendar.isCurrentMonth() ? mCurMonthTextPaint : mCurMonthTextPaint);
        }

    }

    // 背景矩形向内缩进的距离
    float xishu = 3;
    // 选中边框向内缩进的距离
    float biankuan_xishu = 1.5f;
    // 选中边框的线宽
    float biankuan_size = 3.5f;
}
