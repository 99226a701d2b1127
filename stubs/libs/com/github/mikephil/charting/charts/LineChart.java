// Stand-in for MPAndroidChart 2.1 (com.github.mikephil.charting), not served here: a plain line chart renderer.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Lines through the entries (straight, or smoothed when cubic is on), an optional fill below,
 * a circle on each point, and highlight lines through the selected point. A set with one colour
 * per entry draws each segment in the colour of the entry it starts at.
 */
public class LineChart extends BarLineChartBase<LineData> {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (LineDataSet set : mData.getDataSets()) {
            List<Entry> entries = set.getYVals();
            int n = entries.size();
            if (n == 0) {
                continue;
            }
            float[] xs = new float[n];
            float[] ys = new float[n];
            for (int i = 0; i < n; i++) {
                xs[i] = xPixel(entries.get(i).getXIndex());
                // Only the y animation phase scales the points here, while the library also
                // applies the x phase, which limits how many entries are drawn during an
                // animation.
                ys[i] = yPixel(entries.get(i).getVal() * mPhaseY);
            }
            Path path = new Path();
            path.moveTo(xs[0], ys[0]);
            for (int i = 0; i + 1 < n; i++) {
                if (set.isDrawCubicEnabled()) {
                    // Control points follow the direction from the previous to the next point.
                    float c = set.getCubicIntensity();
                    int prev = Math.max(0, i - 1);
                    int next = Math.min(n - 1, i + 2);
                    path.cubicTo(xs[i] + (xs[i + 1] - xs[prev]) * c, ys[i] + (ys[i + 1] - ys[prev]) * c,
                            xs[i + 1] - (xs[next] - xs[i]) * c, ys[i + 1] - (ys[next] - ys[i]) * c,
                            xs[i + 1], ys[i + 1]);
                } else {
                    path.lineTo(xs[i + 1], ys[i + 1]);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(path);
                // The fill closes at the bottom of the content area, whereas the library closes it
                // at the line given by the set's fill formatter, which need not be the bottom.
                fill.lineTo(xs[n - 1], mContent.bottom);
                fill.lineTo(xs[0], mContent.bottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            // With several colours this draws straight segments even when cubic is on, while the
            // library draws the cubic path in a single colour.
            if (set.getColors().size() > 1) {
                for (int i = 0; i + 1 < n; i++) {
                    mPaint.setColor(set.getColor(i));
                    canvas.drawLine(xs[i], ys[i], xs[i + 1], ys[i + 1], mPaint);
                }
            } else {
                mPaint.setColor(set.getColor(0));
                canvas.drawPath(path, mPaint);
            }
            mPaint.setStyle(Paint.Style.FILL);
            float radius = dp(set.getCircleSize());
            for (int i = 0; i < n; i++) {
                mPaint.setColor(set.getCircleColor());
                canvas.drawCircle(xs[i], ys[i], radius, mPaint);
                if (set.isDrawCircleHoleEnabled()) {
                    mPaint.setColor(Color.WHITE);
                    canvas.drawCircle(xs[i], ys[i], radius / 2f, mPaint);
                }
                if (set.isDrawValuesEnabled()) {
                    mTextPaint.setColor(set.getValueTextColor());
                    mTextPaint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(label(entries.get(i).getVal()), xs[i], ys[i] - radius - dp(3), mTextPaint);
                }
            }
        }
        drawHighlightLines(canvas);
    }

    private void drawHighlightLines(Canvas canvas) {
        Entry e = highlightedEntry();
        if (e == null) {
            return;
        }
        LineDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        if (!set.isHighlightEnabled()) {
            return;
        }
        float x = xPixel(e.getXIndex());
        float y = yPixel(e.getVal() * mPhaseY);
        mLinePaint.setColor(set.getHighLightColor());
        mLinePaint.setStrokeWidth(dp(set.getHighlightLineWidth()));
        if (set.isVerticalHighlightIndicatorEnabled()) {
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mLinePaint);
        }
        if (set.isHorizontalHighlightIndicatorEnabled()) {
            canvas.drawLine(mContent.left, y, mContent.right, y, mLinePaint);
        }
    }
}
