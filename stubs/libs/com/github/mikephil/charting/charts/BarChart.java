// Stand-in for MPAndroidChart 2.1 (com.github.mikephil.charting), not served here: a plain bar chart renderer.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Bars from zero to each value, side by side when there are several data sets, with an optional
 * grey shadow bar over the full height behind each bar.
 */
public class BarChart extends BarLineChartBase<BarData> {
    private boolean mDrawBarShadow = true;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        List<BarDataSet> sets = mData.getDataSets();
        float base = yPixel(Math.max(mAxisLeft.getAxisMinimum(), Math.min(0f, mAxisLeft.getAxisMaximum())));
        for (int j = 0; j < sets.size(); j++) {
            BarDataSet set = sets.get(j);
            float groupWidth = slotWidth() * (1f - set.getBarSpace());
            float barWidth = groupWidth / sets.size();
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getYVals().get(i);
                float left = xPixel(e.getXIndex()) - groupWidth / 2f + barWidth * j;
                if (mDrawBarShadow) {
                    // The shadow color is fixed here; MPAndroidChart takes it from the data set's
                    // bar shadow color, which is this grey by default.
                    mBarPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, mContent.top, left + barWidth, mContent.bottom, mBarPaint);
                }
                float top = yPixel(e.getVal() * mPhaseY);
                mBarPaint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(top, base), left + barWidth, Math.max(top, base), mBarPaint);
                if (set.isDrawValuesEnabled()) {
                    mTextPaint.setColor(set.getValueTextColor());
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label(e.getVal()), left + barWidth / 2f, top - dp(3), mTextPaint);
                }
            }
        }
    }
}
