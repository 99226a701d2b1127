package com.melrenia.wearhealth.button;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.melrenia.wearhealth.R;

/**
 * On/off toggle drawn as a rounded track with a round thumb: green track with the thumb on the
 * right when checked, grey track with the thumb on the left when not. A tap toggles it.
 */
public class SwitchButton extends CompoundButton {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTrack = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = Math.min(getHeight(), getWidth() / 2f);
        float top = (getHeight() - height) / 2f;
        float radius = height / 2f;
        mTrack.set(0, top, getWidth(), top + height);
        mPaint.setColor(getResources().getColor(
                isChecked() ? R.color.switch_track_on : R.color.switch_track_off));
        canvas.drawRoundRect(mTrack, radius, radius, mPaint);

        float thumbX = isChecked() ? getWidth() - radius : radius;
        mPaint.setColor(getResources().getColor(R.color.switch_thumb));
        canvas.drawCircle(thumbX, top + radius, radius * 0.8f, mPaint);
    }
}
