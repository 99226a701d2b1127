package com.melrenia.wearhealth.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melrenia.wearhealth.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text entries. The selected entry sits large in the middle with its
 * neighbours above and below; dragging up or down moves the selection, and the listener hears
 * the new entry when the finger is lifted.
 */
public class PickerView extends View {

    /**
     * Told the text of the newly selected entry.
     */
    public interface onSelectListener {
        void onSelect(String text);
    }

    /** Entries shown above and below the selected one. */
    private static final int VISIBLE_NEIGHBOURS = 2;

    protected List<String> mDataList = new ArrayList<String>();
    protected int mCurrentSelected;

    private onSelectListener mSelectListener;
    private Paint mPaint;
    private float mTextSize;
    private int mSelectedColor;
    private int mNormalColor;

    /** How far the entries are dragged from their rest places, in px; positive is downwards. */
    private float mMoveLen;
    private float mLastY;
    private int mSelectedAtDown;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextSize = 22 * getResources().getDisplayMetrics().scaledDensity;
        mSelectedColor = getResources().getColor(R.color.picker_text_selected);
        mNormalColor = getResources().getColor(R.color.picker_text_normal);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** Shows the entries with the one at index selected. */
    public void setData(List<String> datas, int selected) {
        mDataList = datas;
        mCurrentSelected = selected;
        mMoveLen = 0;
        invalidate();
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    private float itemHeight() {
        return mTextSize * 1.8f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (mTextSize * 4), widthMeasureSpec);
        int height = resolveSize((int) (itemHeight() * (2 * VISIBLE_NEIGHBOURS + 1)), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        float itemHeight = itemHeight();
        for (int i = 0; i < mDataList.size(); i++) {
            float y = centreY + (i - mCurrentSelected) * itemHeight + mMoveLen;
            float distance = Math.abs(y - centreY) / itemHeight;
            if (distance > VISIBLE_NEIGHBOURS + 0.5f) {
                continue;
            }
            // Entries shrink and fade with their distance from the middle.
            float scale = 1f - 0.45f * distance / (VISIBLE_NEIGHBOURS + 0.5f);
            mPaint.setTextSize(mTextSize * scale);
            mPaint.setColor(i == mCurrentSelected ? mSelectedColor : mNormalColor);
            mPaint.setAlpha((int) (255 * scale));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            canvas.drawText(mDataList.get(i), centreX, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastY = event.getY();
                mSelectedAtDown = mCurrentSelected;
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastY;
                mLastY = event.getY();
                // Dragging down brings earlier entries to the middle, dragging up later ones.
                while (mMoveLen > itemHeight / 2 && mCurrentSelected > 0) {
                    mCurrentSelected--;
                    mMoveLen -= itemHeight;
                }
                while (mMoveLen < -itemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
                    mCurrentSelected++;
                    mMoveLen += itemHeight;
                }
                mMoveLen = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, mMoveLen));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMoveLen = 0;
                invalidate();
                if (mCurrentSelected != mSelectedAtDown && mSelectListener != null) {
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected));
                }
                break;
            default:
                break;
        }
        return true;
    }
}
