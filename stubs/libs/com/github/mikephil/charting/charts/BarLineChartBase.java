// Stand-in for MPAndroidChart 2.1 (com.github.mikephil.charting), not served here: what bar and line charts share.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

/**
 * A plain chart renderer: keeps the data and settings, draws a grid background, y grid lines and
 * labels, x labels, the data (by the subclass), a legend and a description. Each x label owns an
 * equal slot of the width; entries sit in the middle of their slot. A touch selects the entry
 * under the finger and shows the marker view over it; touching it again clears it. The whole range
 * is always shown: drag, scale and zoom settings are kept but the chart does not move.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected T mData;
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis();
    protected final YAxis mAxisRight = new YAxis();
    protected final Legend mLegend = new Legend();
    protected MarkerView mMarkerView;
    protected Highlight mHighlight;
    /** Share of each value drawn, raised from 0 to 1 by animateY. */
    protected float mPhaseY = 1f;
    /** The area the data is drawn in. */
    protected final RectF mContent = new RectF();

    private String mDescription = "Description";
    private String mNoDataTextDescription;
    private boolean mDrawBorders = false;
    private boolean mDrawGridBackground = true;
    private int mGridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean mTouchEnabled = true;
    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mDoubleTapToZoomEnabled = true;
    private boolean mPinchZoomEnabled = false;
    private float mScaleX = 1f;
    private float mScaleY = 1f;

    protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint();

    private Highlight mHighlightAtDown;
    private float mDownX;
    private boolean mMoved;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        mLinePaint.setStyle(Paint.Style.STROKE);
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public void setMarkerView(MarkerView v) {
        mMarkerView = v;
    }

    /** Text drawn in the bottom right corner. */
    public void setDescription(String desc) {
        mDescription = desc;
        invalidate();
    }

    /** Second line shown under "No chart data available." while there is no data. */
    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
    }

    public void setDrawBorders(boolean enabled) {
        mDrawBorders = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        mGridBackgroundColor = color;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /**
     * Here dragging only moves the selection along the data (see onTouchEvent); in MPAndroidChart
     * this setting lets a drag pan a zoomed-in chart.
     */
    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    /**
     * Stored only; in MPAndroidChart a pinch scales the chart along the enabled axes, but this
     * stub never scales.
     */
    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    /**
     * Stored only; in MPAndroidChart a double tap zooms in when this is on, but here a double tap
     * is two plain taps.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
        mDoubleTapToZoomEnabled = enabled;
    }

    /**
     * Stored only; in MPAndroidChart true makes a pinch scale both axes together, but here no
     * pinch scales at all.
     */
    public void setPinchZoom(boolean enabled) {
        mPinchZoomEnabled = enabled;
    }

    /** Keeps the zoom factors; this stand-in always shows the whole range. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        mScaleX *= scaleX;
        mScaleY *= scaleY;
    }

    /** Lets the values grow from the bottom to their height over the given time. */
    public void animateY(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mPhaseY = 0f;
        animator.start();
    }

    /** Draws the chart's data sets inside mContent. */
    protected abstract void drawData(Canvas canvas);

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Width of the slot each x label owns. */
    protected float slotWidth() {
        return mContent.width() / Math.max(1, mData.getXValCount());
    }

    /** Horizontal pixel of the middle of slot xIndex. */
    protected float xPixel(int xIndex) {
        return mContent.left + slotWidth() * (xIndex + 0.5f);
    }

    /** Vertical pixel of a value on the left axis. */
    protected float yPixel(float value) {
        float min = mAxisLeft.getAxisMinimum();
        float max = mAxisLeft.getAxisMaximum();
        return mContent.bottom - (value - min) / (max - min) * mContent.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mTextPaint);
            if (mNoDataTextDescription != null && !mNoDataTextDescription.isEmpty()) {
                canvas.drawText(mNoDataTextDescription, getWidth() / 2f,
                        getHeight() / 2f + mTextPaint.getTextSize() * 1.5f, mTextPaint);
            }
            return;
        }
        calculateContent();

        if (mDrawGridBackground) {
            mFillPaint.setColor(mGridBackgroundColor);
            canvas.drawRect(mContent, mFillPaint);
        }
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        drawXAxis(canvas);

        canvas.save();
        canvas.clipRect(mContent);
        drawData(canvas);
        canvas.restore();

        if (mDrawBorders) {
            mLinePaint.setColor(Color.BLACK);
            mLinePaint.setStrokeWidth(dp(1));
            canvas.drawRect(mContent, mLinePaint);
        }
        drawMarker(canvas);
        drawLegend(canvas);
        if (mDescription != null && !mDescription.isEmpty()) {
            mTextPaint.setColor(Color.BLACK);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - dp(5), getHeight() - dp(5), mTextPaint);
        }
    }

    /** Works out the axis ranges and leaves room around the data for the axis labels and the legend. */
    private void calculateContent() {
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
        float textHeight = mTextPaint.getTextSize() + dp(4);
        float left = getPaddingLeft() + dp(5);
        float right = getWidth() - getPaddingRight() - dp(5);
        float top = getPaddingTop() + dp(5);
        float bottom = getHeight() - getPaddingBottom() - dp(5);
        if (mAxisLeft.isEnabled() && mAxisLeft.isDrawLabelsEnabled()) {
            left += yLabelWidth(mAxisLeft);
        }
        if (mAxisRight.isEnabled() && mAxisRight.isDrawLabelsEnabled()) {
            right -= yLabelWidth(mAxisRight);
        }
        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            if (mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                bottom -= textHeight;
            } else {
                top += textHeight;
            }
        }
        if (mLegend.isEnabled()) {
            bottom -= textHeight;
        }
        mContent.set(left, top, Math.max(left, right), Math.max(top, bottom));
    }

    private float yLabelWidth(YAxis axis) {
        String longest = label(axis.getAxisMaximum()).length() > label(axis.getAxisMinimum()).length()
                ? label(axis.getAxisMaximum()) : label(axis.getAxisMinimum());
        return mTextPaint.measureText(longest) + dp(4);
    }

    /** A value as text: whole numbers without decimals, others with one. */
    protected static String label(float value) {
        return value == Math.round(value) ? String.valueOf(Math.round(value))
                : String.valueOf(Math.round(value * 10f) / 10f);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        int count = axis.getLabelCount();
        float min = axis.getAxisMinimum();
        float step = (axis.getAxisMaximum() - min) / (count - 1);
        mTextPaint.setColor(axis.getTextColor());
        mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
        mLinePaint.setColor(axis.getGridColor());
        mLinePaint.setStrokeWidth(dp(axis.getGridLineWidth()));
        for (int i = 0; i < count; i++) {
            float value = min + step * i;
            float y = mContent.bottom - mContent.height() * i / (count - 1);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(mContent.left, y, mContent.right, y, mLinePaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                float x = left ? mContent.left - dp(2) : mContent.right + dp(2);
                canvas.drawText(label(value), x, y + mTextPaint.getTextSize() / 3f, mTextPaint);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            mLinePaint.setColor(axis.getAxisLineColor());
            mLinePaint.setStrokeWidth(dp(axis.getAxisLineWidth()));
            float x = left ? mContent.left : mContent.right;
            canvas.drawLine(x, mContent.top, x, mContent.bottom, mLinePaint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        boolean bottom = mXAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        List<String> xVals = mData.getXVals();
        int skip = mXAxis.getLabelsToSkip();
        if (skip < 0) {
            // Skip enough labels that the widest one fits its share of the width.
            float widest = 0f;
            for (String s : xVals) {
                widest = Math.max(widest, mTextPaint.measureText(s));
            }
            skip = Math.max(0, (int) Math.ceil((widest + dp(4)) / slotWidth()) - 1);
        }
        mTextPaint.setColor(mXAxis.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(mXAxis.getGridColor());
        mLinePaint.setStrokeWidth(dp(mXAxis.getGridLineWidth()));
        float y = bottom ? mContent.bottom + mTextPaint.getTextSize() + dp(2) : mContent.top - dp(4);
        for (int i = 0; i < xVals.size(); i += skip + 1) {
            float x = xPixel(i);
            if (mXAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mLinePaint);
            }
            if (mXAxis.isDrawLabelsEnabled()) {
                canvas.drawText(xVals.get(i), x, y, mTextPaint);
            }
        }
        if (mXAxis.isDrawAxisLineEnabled()) {
            mLinePaint.setColor(mXAxis.getAxisLineColor());
            mLinePaint.setStrokeWidth(dp(mXAxis.getAxisLineWidth()));
            float lineY = bottom ? mContent.bottom : mContent.top;
            canvas.drawLine(mContent.left, lineY, mContent.right, lineY, mLinePaint);
        }
    }

    /** The selected entry, or null if nothing is selected or it is gone. */
    protected Entry highlightedEntry() {
        if (mHighlight == null || mData == null) {
            return null;
        }
        DataSet<? extends Entry> set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        return set == null ? null : set.getEntryForXIndex(mHighlight.getXIndex());
    }

    private void drawMarker(Canvas canvas) {
        Entry e = highlightedEntry();
        if (mMarkerView == null || e == null) {
            return;
        }
        mMarkerView.refreshContent(e, mHighlight);
        mMarkerView.draw(canvas, xPixel(e.getXIndex()), yPixel(e.getVal() * mPhaseY));
    }

    private void drawLegend(Canvas canvas) {
        if (!mLegend.isEnabled()) {
            return;
        }
        float size = dp(mLegend.getFormSize());
        float x = mContent.left;
        float maxX = getWidth() * mLegend.getMaxSizePercent();
        float y = getHeight() - dp(5);
        mTextPaint.setColor(mLegend.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            float width = size + dp(4) + mTextPaint.measureText(set.getLabel()) + dp(8);
            if (x + width > maxX) {
                break;
            }
            mFillPaint.setColor(set.getColor(0));
            if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + size / 2f, y - size / 2f, size / 2f, mFillPaint);
            } else if (mLegend.getForm() == Legend.LegendForm.LINE) {
                canvas.drawRect(x, y - size / 2f - dp(1), x + size, y - size / 2f + dp(1), mFillPaint);
            } else {
                canvas.drawRect(x, y - size, x + size, y, mFillPaint);
            }
            canvas.drawText(set.getLabel(), x + size + dp(4), y, mTextPaint);
            x += width;
        }
    }

    /** The entry in the x slot under a touch, as a highlight, or null outside the data. */
    private Highlight getHighlightByTouchPoint(float x) {
        if (mContent.width() <= 0f || x < mContent.left || x >= mContent.right) {
            return null;
        }
        int xIndex = (int) ((x - mContent.left) / slotWidth());
        List<? extends DataSet<? extends Entry>> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            if (sets.get(i).getEntryForXIndex(xIndex) != null) {
                return new Highlight(xIndex, i);
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean clicked = super.onTouchEvent(event);
        if (!mTouchEnabled || mData == null) {
            return clicked;
        }
        calculateContent();
        Highlight h = getHighlightByTouchPoint(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mHighlightAtDown = mHighlight;
                mDownX = event.getX();
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mDownX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mMoved = true;
                }
                if (mMoved && mDragEnabled) {
                    // Dragging moves the selection along with the finger.
                    highlight(h);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    highlight(h != null && h.equalTo(mHighlightAtDown) ? null : h);
                }
                break;
        }
        return true;
    }

    /** Selects an entry (null clears) and fills the marker view for it. */
    private void highlight(Highlight h) {
        mHighlight = h;
        Entry e = highlightedEntry();
        if (mMarkerView != null && e != null) {
            mMarkerView.refreshContent(e, h);
        }
        invalidate();
    }
}
