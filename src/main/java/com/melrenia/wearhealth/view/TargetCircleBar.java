package com.melrenia.wearhealth.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Ring showing progress towards a target: a full ring in the centre colour, and over it an arc
 * from the top, clockwise, for value / max. update() grows the arc from zero.
 */
public class TargetCircleBar extends View {

    private final Paint mCentrePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMaxStepNumber;
    /** Angle of the arc now drawn, in degrees. */
    private float mSweepAngle;
    private ValueAnimator mAnimator;

    public TargetCircleBar(Context context) {
        this(context, null);
    }

    public TargetCircleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCentrePaint.setStyle(Paint.Style.STROKE);
        mWheelPaint.setStyle(Paint.Style.STROKE);
        mWheelPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Colour (resource id) of the ring behind the progress. */
    public void setColorWheelPaintCentre(int colorRes) {
        mCentrePaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    /** Colour (resource id) of the progress arc. */
    public void setColorWheelPaint(int colorRes) {
        mWheelPaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    /** The value that fills the whole ring. */
    public void setMaxstepnumber(int max) {
        mMaxStepNumber = max;
    }

    /** Animates the arc from empty to value over time ms; values at or above max fill the ring. */
    public void update(int value, int time) {
        float target = mMaxStepNumber > 0 ? 360f * Math.min(1f, value / (float) mMaxStepNumber) : 0f;
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, target);
        mAnimator.setDuration(time);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSweepAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10f;
        mCentrePaint.setStrokeWidth(stroke);
        mWheelPaint.setStrokeWidth(stroke);
        float left = (getWidth() - size) / 2f + stroke / 2f;
        float top = (getHeight() - size) / 2f + stroke / 2f;
        mOval.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(mOval, 0, 360, false, mCentrePaint);
        canvas.drawArc(mOval, -90, mSweepAngle, false, mWheelPaint);
    }
}
