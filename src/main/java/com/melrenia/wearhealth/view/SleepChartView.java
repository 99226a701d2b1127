package com.melrenia.wearhealth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melrenia.wearhealth.R;
import com.melrenia.wearhealth.bean.SleepData;

import java.util.List;

/**
 * Hypnogram of one night. Each item of SleepData lasts from its start time to the next item's
 * start time and is drawn as a bar whose colour and height tell the sleep state (deep highest).
 * The x axis spans xMin..xMax minutes after the first item's start; the labels are spread evenly
 * under it, the first at the left edge and the last at the right edge.
 */
public class SleepChartView extends View {

    /** Bar height per sleep_type "0".."5" as a share of the chart height. */
    private static final float[] LEVELS = {0.3f, 0.5f, 0.75f, 1f, 0.3f, 0.3f};
    private static final int[] COLORS = {
            R.color.sleep_chart_stay_up,
            R.color.sleep_chart_falling_asleep,
            R.color.sleep_chart_light,
            R.color.sleep_chart_deep,
            R.color.sleep_chart_awake,
            R.color.sleep_chart_awake,
    };

    private List<String> xLables;
    private int xMin;
    private int xMax;
    private SleepData items;
    private final Paint mBarPaint = new Paint();
    private final Paint mAxisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SleepChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        setMinimumHeight((int) (160 * density));
        mAxisPaint.setColor(getResources().getColor(R.color.sleep_chart_axis));
        mAxisPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mAxisPaint.setStrokeWidth(density);
    }

    public void setxLables(List<String> xLables) {
        this.xLables = xLables;
    }

    public void setxMin(int xMin) {
        this.xMin = xMin;
    }

    public void setxMax(int xMax) {
        this.xMax = xMax;
    }

    /** The night to draw; null draws the bare axis. */
    public void setItems(SleepData items) {
        this.items = items;
    }

    /** Minute of the day of "HH:mm" (a leading date part is skipped). */
    private static int minuteOfDay(String time) {
        String[] hm = time.substring(time.lastIndexOf(' ') + 1).split(":");
        return Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float axisY = getHeight() - mAxisPaint.getTextSize() * 2;
        float range = Math.max(1, xMax - xMin);

        if (items != null && items.sleepDataItems != null && items.sleepDataItems.size() > 1) {
            List<SleepData.SleepDataItem> list = items.sleepDataItems;
            int first = minuteOfDay(list.get(0).startTime);
            for (int i = 0; i < list.size() - 1; i++) {
                // Minutes after the first start, counting on past midnight.
                int start = (minuteOfDay(list.get(i).startTime) - first + 1440) % 1440;
                int end = (minuteOfDay(list.get(i + 1).startTime) - first + 1440) % 1440;
                if (end < start) {
                    end += 1440;
                }
                int type = Integer.parseInt(list.get(i).sleep_type);
                mBarPaint.setColor(getResources().getColor(COLORS[type]));
                float left = (start - xMin) / range * width;
                float right = (end - xMin) / range * width;
                canvas.drawRect(left, axisY - axisY * LEVELS[type], right, axisY, mBarPaint);
            }
        }

        canvas.drawLine(0, axisY, width, axisY, mAxisPaint);
        if (xLables != null) {
            float textY = axisY + mAxisPaint.getTextSize() * 1.4f;
            for (int i = 0; i < xLables.size(); i++) {
                float x = xLables.size() == 1 ? 0 : width * i / (xLables.size() - 1);
                mAxisPaint.setTextAlign(i == 0 ? Paint.Align.LEFT
                        : i == xLables.size() - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
                canvas.drawText(xLables.get(i), x, textY, mAxisPaint);
            }
        }
    }
}
