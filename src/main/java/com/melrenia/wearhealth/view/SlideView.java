package com.melrenia.wearhealth.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.melrenia.wearhealth.R;

/**
 * List row that can be slid to the left to reveal a delete holder (R.id.holder) next to its
 * content. The touches come from DeleteListView through onRequireTouchEvent.
 */
public class SlideView extends LinearLayout {

    /** Reported to the listener when the row ends up closed. */
    public static final int SLIDE_STATUS_OFF = 0;
    /** Reported when a horizontal slide begins. */
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    /** Reported when the row ends up open, with the holder shown. */
    public static final int SLIDE_STATUS_ON = 2;

    /**
     * Told when a slide begins and where it ends.
     */
    public interface OnSlideListener {
        void onSlide(View view, int status);
    }

    private FrameLayout mViewContent;
    private View mHolder;
    private Scroller mScroller;
    private OnSlideListener mOnSlideListener;
    private int mTouchSlop;

    private int mDownX;
    private int mDownY;
    private int mLastX;
    private boolean mSliding;

    public SlideView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        View.inflate(context, R.layout.slide_view_merge, this);
        mViewContent = (FrameLayout) findViewById(R.id.view_content);
        mHolder = findViewById(R.id.holder);
    }

    /** Puts the row's own view in front of the holder. */
    public void setContentView(View view) {
        mViewContent.addView(view);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        mOnSlideListener = onSlideListener;
    }

    /** Closes the row at once, hiding the holder. */
    public void shrink() {
        mScroller.abortAnimation();
        scrollTo(0, 0);
    }

    /**
     * Handles a touch on this row. Returns true while the touch is a horizontal slide, which the
     * list then keeps for itself; other touches (taps, vertical scrolls) return false.
     */
    public boolean onRequireTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        int holderWidth = mHolder.getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                mDownX = x;
                mDownY = y;
                mLastX = x;
                mSliding = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!mSliding) {
                    int dx = Math.abs(x - mDownX);
                    if (dx <= mTouchSlop || dx <= Math.abs(y - mDownY)) {
                        return false;
                    }
                    mSliding = true;
                    if (mOnSlideListener != null) {
                        mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
                    }
                }
                int scrollX = Math.max(0, Math.min(holderWidth, getScrollX() - (x - mLastX)));
                scrollTo(scrollX, 0);
                mLastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mSliding) {
                    return false;
                }
                mSliding = false;
                // Past half the holder the row opens fully, otherwise it closes.
                boolean open = getScrollX() > holderWidth / 2;
                int target = open ? holderWidth : 0;
                mScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 200);
                invalidate();
                if (mOnSlideListener != null) {
                    mOnSlideListener.onSlide(this, open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
                }
                return true;
            default:
                return mSliding;
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }
}
