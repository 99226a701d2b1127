// Stand-in for CalendarView by haibin (com.haibin.calendarview), not served here: what the month grid and week row share.
package com.haibin.calendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of day cells, 7 columns, drawn by the subclass's hooks with the paints below. The days
 * come from the CalendarView that holds it; a tap on a cell tells the CalendarView.
 */
public abstract class BaseView extends View {
    protected Paint mCurMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mOtherMonthTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mCurDayTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSchemeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSchemePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mItemWidth;
    protected int mItemHeight;
    /** Baseline of the day number inside a cell, from the cell's top. */
    protected float mTextBaseLine;

    List<Calendar> mItems = new ArrayList<Calendar>();
    Calendar mSelected;
    CalendarView mParent;
    private final int mRows;

    BaseView(Context context, int rows) {
        super(context);
        mRows = rows;
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        Paint[] textPaints = {mCurMonthTextPaint, mOtherMonthTextPaint, mCurDayTextPaint, mSchemeTextPaint};
        for (Paint p : textPaints) {
            p.setTextAlign(Paint.Align.CENTER);
            p.setTextSize(textSize);
        }
        mCurMonthTextPaint.setColor(Color.parseColor("#333333"));
        mOtherMonthTextPaint.setColor(Color.parseColor("#BBBBBB"));
        mCurDayTextPaint.setColor(Color.parseColor("#3e99ff"));
        mSchemeTextPaint.setColor(Color.WHITE);
        mSchemePaint.setColor(Color.parseColor("#FF8A80"));
        mSelectedPaint.setColor(Color.parseColor("#553e99ff"));
    }

    /** Shows these days with this one selected (may be null). */
    void setup(List<Calendar> items, Calendar selected) {
        mItems = items;
        mSelected = selected;
        invalidate();
    }

    /** Scheme paint in the day's scheme colour (if it has one) before onDrawScheme runs. */
    void prepareSchemePaint(Calendar calendar) {
        if (calendar.getSchemeColor() != 0) {
            mSchemePaint.setColor(calendar.getSchemeColor());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int cell = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics()));
        setMeasuredDimension(resolveSize(cell * 7, widthMeasureSpec), resolveSize(cell * mRows, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mItemWidth = w / 7;
        mItemHeight = h / mRows;
        Paint.FontMetrics fm = mCurMonthTextPaint.getFontMetrics();
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && mItemWidth > 0 && mItemHeight > 0) {
            int col = Math.min(6, (int) (event.getX() / mItemWidth));
            int row = (int) (event.getY() / mItemHeight);
            int index = row * 7 + col;
            if (index >= 0 && index < mItems.size() && mParent != null) {
                mParent.onDayClicked(mItems.get(index));
            }
        }
        return true;
    }
}
